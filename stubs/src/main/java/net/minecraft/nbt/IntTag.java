// Stand-in for Minecraft (net.minecraft.nbt): written from this mod's callers; not the real class.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public byte getId() {
        return 3;
    }
}
