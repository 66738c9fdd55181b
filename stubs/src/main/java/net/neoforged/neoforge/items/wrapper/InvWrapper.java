// Stand-in for NeoForge (net.neoforged.neoforge.items.wrapper): written from this mod's callers; not the real class.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** An item handler over a container (for the host's chest capability). */
public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        // Unlike NeoForge's InvWrapper, this stub does not ask the container's canPlaceItem or cap
        // the merge by the container's getMaxStackSize; only the item's own stack limit bounds it.
        if (stack.isEmpty() || !here.isEmpty() && !ItemStack.isSameItemSameComponents(here, stack)) {
            return stack;
        }
        int moved = Math.min(stack.getMaxStackSize() - here.getCount(), stack.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            inv.setItem(slot, stack.copyWithCount(here.getCount() + moved));
            inv.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        int taken = Math.min(amount, here.getCount());
        if (here.isEmpty() || taken <= 0) {
            return ItemStack.EMPTY;
        }
        if (!simulate) {
            inv.setItem(slot, taken == here.getCount() ? ItemStack.EMPTY : here.copyWithCount(here.getCount() - taken));
            inv.setChanged();
        }
        return here.copyWithCount(taken);
    }
}
