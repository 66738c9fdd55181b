// Stand-in for Minecraft (net.minecraft.world.level.chunk): written from this mod's callers; not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A loaded chunk of a level. */
public record LevelChunk(Level level, ChunkPos pos) {
    public ChunkPos getPos() {
        return pos;
    }
}
