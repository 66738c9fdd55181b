// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.turtle;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractTurtleUpgrade implements ITurtleUpgrade {
    private final TurtleUpgradeType type;
    private final ItemStack stack;

    protected AbstractTurtleUpgrade(TurtleUpgradeType type, String adjective, ItemStack craftingItem) {
        this.type = type;
        this.stack = craftingItem;
    }

    @Override
    public final TurtleUpgradeType getUpgradeType() {
        return type;
    }

    @Override
    public final ItemStack getCraftingItem() {
        return stack;
    }
}
