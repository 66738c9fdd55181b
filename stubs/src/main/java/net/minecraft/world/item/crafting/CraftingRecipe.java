// Stand-in for Minecraft (net.minecraft.world.item.crafting): written from this mod's callers; not the real class.
package net.minecraft.world.item.crafting;

/** A recipe made in a crafting grid. */
public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }
}
