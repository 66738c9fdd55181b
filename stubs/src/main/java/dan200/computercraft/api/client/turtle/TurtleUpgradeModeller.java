// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.client.turtle;

import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.turtle.TurtleSide;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface TurtleUpgradeModeller<T extends ITurtleUpgrade> {
    ResourceLocation getModel(TurtleSide side);

    static <T extends ITurtleUpgrade> TurtleUpgradeModeller<T> sided(ResourceLocation left, ResourceLocation right) {
        return side -> side == TurtleSide.LEFT ? left : right;
    }
}
