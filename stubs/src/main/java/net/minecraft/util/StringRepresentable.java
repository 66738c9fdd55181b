// Stand-in for Minecraft (net.minecraft.util): written from this mod's callers; not the real class.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
