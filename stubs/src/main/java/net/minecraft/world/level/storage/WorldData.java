// Stand-in for Minecraft (net.minecraft.world.level.storage): written from this mod's callers; not the real class.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
