// Stand-in for Minecraft (net.minecraft.server): written from this mod's callers; not the real class.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import org.jetbrains.annotations.Nullable;

/**
 * The server the host builds and drives from its own thread: tick() advances the tick counter and
 * runs the work handed to execute(). Saved data lives in the savedFiles map the host keeps across
 * restarts; saveAll() writes it.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final PlayerList playerList = new PlayerList(20);
    private final RecipeManager recipeManager = new RecipeManager();
    private final ResourceManager resourceManager = new ClasspathResourceManager(MinecraftServer.class.getClassLoader());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final WorldData worldData;
    private final String motd = "A Minecraft Server";
    private int tickCount;

    public MinecraftServer(String levelName, RegistryAccess registryAccess, Map<String, CompoundTag> savedFiles) {
        this.registryAccess = registryAccess;
        this.worldData = () -> levelName;
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER)) {
            levels.put(dimension, new ServerLevel(this, dimension, savedFiles));
        }
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public String getMotd() {
        return motd;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    /** Queues work for the next tick (from any thread). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the work queued so far; work queued meanwhile waits for the next call. */
    public void runQueuedTasks() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
    }

    public void tick() {
        tickCount++;
        runQueuedTasks();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Writes every level's dirty saved data to the saved files. */
    public void saveAll() {
        levels.values().forEach(level -> level.getDataStorage().save());
    }
}
