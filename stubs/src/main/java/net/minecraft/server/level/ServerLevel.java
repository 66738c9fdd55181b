// Stand-in for Minecraft (net.minecraft.server.level): written from this mod's callers; not the real class.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server dimension. Chunks count as loaded once something is built in them or asked for, and
 * stay so while forced; the host unloads the others with unloadChunk.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    private final Set<ChunkPos> forcedChunks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> savedFiles) {
        super(dimension, false);
        this.server = server;
        String folder = dimension == OVERWORLD ? "" : dimension.location().getPath() + "/";
        dataStorage = new DimensionDataStorage(savedFiles, folder, server.registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public boolean isLoaded(BlockPos pos) {
        return loadedChunks.contains(new ChunkPos(pos));
    }

    /** Loads the chunk holding pos. */
    public LevelChunk getChunk(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        loadedChunks.add(chunk);
        return new LevelChunk(this, chunk);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        getChunk(pos);
        return super.setBlock(pos, state, flags);
    }

    /** Forces the chunk to stay loaded, or releases it; answers whether that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
        if (forced) {
            loadedChunks.add(chunk);
            return forcedChunks.add(chunk);
        }
        return forcedChunks.remove(chunk);
    }

    public Set<ChunkPos> getForcedChunks() {
        return Collections.unmodifiableSet(forcedChunks);
    }

    /** Unloads a chunk unless it is forced; answers whether it was unloaded. */
    public boolean unloadChunk(int chunkX, int chunkZ) {
        ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
        return !forcedChunks.contains(chunk) && loadedChunks.remove(chunk);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
