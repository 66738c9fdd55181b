// Stand-in for Minecraft (net.minecraft.world): written from this mod's callers; not the real class.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    /** Takes up to amount from the slot and returns what was taken. */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack here = getItem(slot);
        ItemStack taken = here.split(amount);
        setItem(slot, here.isEmpty() ? ItemStack.EMPTY : here);
        setChanged();
        return taken;
    }
}
