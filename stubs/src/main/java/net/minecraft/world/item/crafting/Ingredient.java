// Stand-in for Minecraft (net.minecraft.world.item.crafting): written from this mod's callers; not the real class.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;

/** The items accepted in one recipe cell; EMPTY accepts only an empty cell. */
public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(Set.of());

    private final Set<Item> items;

    private Ingredient(Set<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return items.length == 0 ? EMPTY : new Ingredient(Arrays.stream(items).map(ItemLike::asItem).collect(Collectors.toSet()));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean test(ItemStack stack) {
        return isEmpty() ? stack.isEmpty() : items.contains(stack.getItem()) && !stack.isEmpty();
    }
}
