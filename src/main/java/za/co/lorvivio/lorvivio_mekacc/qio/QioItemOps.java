/*
 * Helpers for taking a given item out of a QIO frequency and for finding slots in a turtle's
 * inventory. removeByItem calls findStoredVariant so it extracts the exact stored variant,
 * components included, not just a bare item. The slot finders scan the turtle inventory from slot
 * 0 upward and return -1 when nothing fits. getBurnTime wraps the platform fuel lookup so a
 * failure reads as 0.
 */
package za.co.lorvivio.lorvivio_mekacc.qio;

import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.shared.platform.PlatformHelper;

import mekanism.common.content.qio.QIOFrequency;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class QioItemOps {
    private QioItemOps() {
    }

    static ItemStack findStoredVariant(QIOFrequency frequency, Item item) {
        // A one-element array lets the lambda store its result.
        ItemStack[] found = {ItemStack.EMPTY};
        frequency.forAllStored((stack, count) -> {
            // Only the first stored stack of the item is kept, copied at count 1 as a template for
            // removeItem.
            if (found[0].isEmpty() && stack.getItem() == item && count > 0) {
                found[0] = stack.copyWithCount(1);
            }
        });
        return found[0];
    }

    static ItemStack removeByItem(QIOFrequency frequency, Item item, int amount) {
        // Zero or negative amounts extract nothing.
        if (amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack result = ItemStack.EMPTY;
        int remaining = amount;
        // The guard caps extraction at 64 rounds, so small repeated partial removals cannot loop
        // without end.
        for (int guard = 0; remaining > 0 && guard < 64; guard++) {
            ItemStack variant = findStoredVariant(frequency, item);
            if (variant.isEmpty()) {
                // If no stored variant is found, a plain stack of the item is tried instead.
                variant = new ItemStack(item);
            }
            ItemStack extracted = frequency.removeItem(variant, remaining);
            if (extracted.isEmpty()) {
                // If the variant yields nothing, a second attempt uses the plain item.
                extracted = frequency.removeItem(new ItemStack(item), remaining);
            }
            if (extracted.isEmpty()) {
                break;
            }
            if (result.isEmpty()) {
                result = extracted.copy();
            } else if (ItemStack.isSameItemSameComponents(result, extracted)) {
                result.grow(extracted.getCount());
            } else {
                frequency.addItem(extracted);
                break;
            }
            remaining -= extracted.getCount();
            // A zero-count extraction also ends the loop, so `remaining` cannot stay unchanged
            // across rounds.
            if (extracted.getCount() <= 0) {
                break;
            }
        }
        return result;
    }

    /**
     * First slot holding this exact item, components included, with room left, or -1 if there is none.
     */
    static int findMergeSlot(ITurtleAccess turtle, ItemStack variant) {
        for (int i = 0; i < turtle.getInventory().getContainerSize(); i++) {
            ItemStack s = turtle.getInventory().getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, variant) && s.getCount() < s.getMaxStackSize()) {
                return i;
            }
        }
        return -1;
    }

    static int getBurnTime(ItemStack stack) {
        try {
            return PlatformHelper.get().getBurnTime(stack);
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Unlike findMergeSlot, this matches by item only and ignores components.
     */
    static int findSlotWith(ITurtleAccess turtle, Item item) {
        for (int i = 0; i < turtle.getInventory().getContainerSize(); i++) {
            ItemStack s = turtle.getInventory().getItem(i);
            if (!s.isEmpty() && s.is(item) && s.getCount() < s.getMaxStackSize()) {
                return i;
            }
        }
        return -1;
    }

    static int findEmptySlot(ITurtleAccess turtle) {
        for (int i = 0; i < turtle.getInventory().getContainerSize(); i++) {
            if (turtle.getInventory().getItem(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

}
