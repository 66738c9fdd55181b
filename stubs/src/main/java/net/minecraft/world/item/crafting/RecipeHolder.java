// Stand-in for Minecraft (net.minecraft.world.item.crafting): written from this mod's callers; not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
}
