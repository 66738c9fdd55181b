// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.turtle;

@FunctionalInterface
public interface ITurtleCommand {
    TurtleCommandResult execute(ITurtleAccess turtle);
}
