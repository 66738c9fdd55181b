// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.pocket;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractPocketUpgrade implements IPocketUpgrade {
    private final ItemStack stack;

    protected AbstractPocketUpgrade(String adjective, ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public final ItemStack getCraftingItem() {
        return stack;
    }
}
