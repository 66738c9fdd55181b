// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.component;

import dan200.computercraft.api.pocket.IPocketAccess;
import dan200.computercraft.api.turtle.ITurtleAccess;

public final class ComputerComponents {
    public static final ComputerComponent<ITurtleAccess> TURTLE = ComputerComponent.create("computercraft", "turtle");
    public static final ComputerComponent<IPocketAccess> POCKET = ComputerComponent.create("computercraft", "pocket");
}
