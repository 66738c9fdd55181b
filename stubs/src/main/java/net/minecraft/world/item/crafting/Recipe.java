// Stand-in for Minecraft (net.minecraft.world.item.crafting): written from this mod's callers; not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<I extends RecipeInput> {
    boolean matches(I input, Level level);

    ItemStack assemble(I input, HolderLookup.Provider registries);

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();

    /** Per input slot, what is left behind (the items' crafting remainders, e.g. an empty bucket). */
    default NonNullList<ItemStack> getRemainingItems(I input) {
        NonNullList<ItemStack> left = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            Item remainder = input.getItem(i).getItem().getCraftingRemainingItem();
            if (remainder != null) {
                left.set(i, new ItemStack(remainder));
            }
        }
        return left;
    }
}
