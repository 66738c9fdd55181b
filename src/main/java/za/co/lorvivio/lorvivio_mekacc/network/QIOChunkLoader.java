/*
 * Keeps square areas of chunks force-loaded around tracked computers and turtles. Entries are
 * keyed "turtle:<id>" or "block:<dimension>:<packed position>" and record the dimension, center
 * chunk, radius and owner of the area they forced. force moves or resizes an entry's area by
 * unforcing the old square before forcing the new one. The tick method follows moving turtles,
 * reassertAllBlocks re-forces every entry, and clearAll forgets entries without touching chunk
 * forcing.
 */
package za.co.lorvivio.lorvivio_mekacc.network;

import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleSide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;

/**
 * Keeps computer / turtle chunks forced while they are tracked.
 */
public final class QIOChunkLoader {

    private static final Map<String, Tracked> TRACKED = new ConcurrentHashMap<>();

    /**
     * For turtles the owner is the turtle access object, read each tick for its current position;
     * for blocks it is an immutable position and is not read back.
     */
    private record Tracked(ResourceKey<Level> dimension, ChunkPos center, int radius, Object owner) {}

    private QIOChunkLoader() {}

    public static void trackTurtle(ITurtleAccess turtle, TurtleSide side) {
        if (!Config.ENABLE_CHUNK_LOADING.get()) {
            return;
        }
        if (!(turtle.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only turtles whose upgrade side resolves to a QIO frequency get their chunks forced.
        if (QIOAccess.resolveFrequency(turtle, side) == null) {
            return;
        }
        String key = "turtle:" + QIOComputerNetwork.turtleComputerId(turtle);
        force(key, level, new ChunkPos(turtle.getPosition()), turtle);
    }

    public static void trackBlock(ServerLevel level, BlockPos pos) {
        if (!Config.ENABLE_CHUNK_LOADING.get() || level == null || pos == null) {
            return;
        }
        // Packing the position with asLong plus the dimension name gives one entry per block per
        // dimension; untrackBlock rebuilds the same key.
        String key = "block:" + level.dimension().location() + ":" + pos.asLong();
        force(key, level, new ChunkPos(pos), pos.immutable());
        // Touch the chunk so it is loaded right away.
        level.getChunk(pos);
    }

    /** Force the computer's chunk and touch it so it is loaded. */
    public static void ensureLoaded(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }
        trackBlock(level, pos);
        // trackBlock returns early when chunk loading is disabled, so this call still loads the
        // chunk in that case.
        level.getChunk(pos);
    }

    public static void untrackBlock(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }
        String key = "block:" + level.dimension().location() + ":" + pos.asLong();
        Tracked t = TRACKED.remove(key);
        if (t != null) {
            // The radius recorded at force time is used, so a later config change cannot leave
            // part of the old square forced.
            unforceArea(level, t.center(), t.radius());
        }
    }

    public static void tickUpdateTurtlePositions(MinecraftServer server) {
        if (!Config.ENABLE_CHUNK_LOADING.get()) {
            return;
        }
        for (Map.Entry<String, Tracked> e : TRACKED.entrySet()) {
            // Block entries are skipped here; reassertAllBlocks re-forces them.
            if (e.getKey().startsWith("turtle:")) {
                Object owner = e.getValue().owner();
                if (owner instanceof ITurtleAccess turtle) {
                    // A turtle no longer in a server level has its entry dropped and its area
                    // unforced.
                    if (!(turtle.getLevel() instanceof ServerLevel level)) {
                        release(e.getKey(), server);
                        continue;
                    }
                    ChunkPos now = new ChunkPos(turtle.getPosition());
                    // A move to another chunk or dimension makes force shift the area; otherwise
                    // the same square is forced again.
                    if (!now.equals(e.getValue().center()) || !level.dimension().equals(e.getValue().dimension())) {
                        force(e.getKey(), level, now, turtle);
                    } else {
                        reassert(level, e.getValue());
                    }
                }
                continue;
            }
        }
    }

    /** Re-assert all tracked chunks. */
    public static void reassertAllBlocks(MinecraftServer server) {
        if (!Config.ENABLE_CHUNK_LOADING.get() || server == null) {
            return;
        }
        int radius = Config.CHUNK_LOAD_RADIUS.get();
        for (Tracked t : TRACKED.values()) {
            ServerLevel level = server.getLevel(t.dimension());
            if (level == null) {
                continue;
            }
            // A negative stored radius falls back to the current configured radius.
            forceArea(level, t.center(), t.radius() >= 0 ? t.radius() : radius);
        }
    }

    public static void clearAll() {
        TRACKED.clear();
    }

    private static void force(String key, ServerLevel level, ChunkPos center, Object owner) {
        Tracked prev = TRACKED.get(key);
        // The radius is read from config on each call, so an unchanged position with a changed
        // radius still takes the unforce-then-force path.
        int radius = Config.CHUNK_LOAD_RADIUS.get();
        if (prev != null) {
            if (prev.center().equals(center)
                    && prev.dimension().equals(level.dimension())
                    && prev.radius() == radius) {
                forceArea(level, center, radius);
                return;
            }
            // The old square is unforced in the dimension it was forced in, which may differ from
            // the new one.
            ServerLevel oldLevel = level.getServer().getLevel(prev.dimension());
            if (oldLevel != null) {
                unforceArea(oldLevel, prev.center(), prev.radius());
            }
        }
        forceArea(level, center, radius);
        TRACKED.put(key, new Tracked(level.dimension(), center, radius, owner));
    }

    private static void reassert(ServerLevel level, Tracked t) {
        forceArea(level, t.center(), t.radius());
    }

    /** Drops the entry and unforces the area it forced. */
    private static void release(String key, MinecraftServer server) {
        Tracked t = TRACKED.remove(key);
        ServerLevel level = t == null || server == null ? null : server.getLevel(t.dimension());
        if (level != null) {
            unforceArea(level, t.center(), t.radius());
        }
    }

    private static void forceArea(ServerLevel level, ChunkPos center, int radius) {
        // Covers a (2r+1) by (2r+1) square, for example 9 chunks at radius 1 and just the center
        // chunk at radius 0.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.setChunkForced(center.x + dx, center.z + dz, true);
            }
        }
    }

    private static void unforceArea(ServerLevel level, ChunkPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.setChunkForced(center.x + dx, center.z + dz, false);
            }
        }
    }
}
