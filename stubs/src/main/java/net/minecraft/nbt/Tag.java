// Stand-in for Minecraft (net.minecraft.nbt): written from this mod's callers; not the real class.
package net.minecraft.nbt;

/** A saved-data value; ids: 3 int, 4 long, 8 string, 9 list, 10 compound. */
public interface Tag {
    byte TAG_COMPOUND = 10;

    byte getId();
}
