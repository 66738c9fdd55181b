// Stand-in for Minecraft (net.minecraft.world.item): written from this mod's callers; not the real class.
package net.minecraft.world.item;

/** Anything that stands for an item (items themselves, blocks). */
public interface ItemLike {
    Item asItem();
}
