/*
 * Keeps a persistent, world-wide queue of craft jobs, each tied to a frequency key, stored as
 * SavedData in the overworld. attach must run before get or require can return a store, and clear
 * drops that reference. The jobs map is keyed by job ID. add, remove, claim and release rewrite it
 * and mark the data dirty so save writes it out. Every query and change only touches jobs whose
 * frequency key matches its argument.
 */
package za.co.lorvivio.lorvivio_mekacc.jobs;

import dan200.computercraft.api.lua.LuaException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;

public final class CraftJobStore extends SavedData {

    private static final String DATA_NAME = "lorvivio_mekacc_craft_jobs";

    /**
     * Immutable, so claim and release replace the map entry with a new Job instead of editing it.
     */
    public record Job(
        String id,
        String frequencyKey,
        String itemId,
        int targetCount,
        int priority,
        @Nullable Integer claimedBy,
        long createdAt
    ) {
        public Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("item", itemId);
            m.put("target", targetCount);
            m.put("priority", priority);
            // Unclaimed jobs report claimedBy as -1 so callers always see an integer; the
            // frequency key is left out.
            m.put("claimedBy", claimedBy == null ? -1 : claimedBy);
            m.put("createdAt", createdAt);
            return m;
        }
    }

    /**
     * ConcurrentHashMap has no insertion order, so jobs of equal priority are not ordered by
     * creation time in list or claim.
     */
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();

    private static @Nullable CraftJobStore INSTANCE;

    public static void attach(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // computeIfAbsent reads saved data through load when it exists, otherwise starts an empty
        // store from the no-arg constructor.
        INSTANCE = overworld.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(CraftJobStore::new, CraftJobStore::load),
            DATA_NAME
        );
    }

    public static void clear() {
        INSTANCE = null;
    }

    public static @Nullable CraftJobStore get() {
        return INSTANCE;
    }

    /**
     * Readiness is checked before the config switch, so before attach the not-ready error wins
     * even when craft jobs are disabled.
     */
    public static CraftJobStore require() throws LuaException {
        if (INSTANCE == null) throw new LuaException("Craft job store not ready");
        if (!Config.ENABLE_CRAFT_JOBS.get()) throw new LuaException("Craft jobs disabled in config");
        return INSTANCE;
    }

    public static CraftJobStore load(CompoundTag tag, HolderLookup.Provider provider) {
        CraftJobStore store = new CraftJobStore();
        // A missing list loads as an empty store.
        ListTag list = tag.getList("jobs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            Job j = new Job(
                t.getString("id"),
                t.getString("freq"),
                t.getString("item"),
                t.getInt("target"),
                t.getInt("priority"),
                t.contains("claimed") ? t.getInt("claimed") : null,
                t.getLong("created")
            );
            store.jobs.put(j.id(), j);
        }
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Job j : jobs.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("id", j.id());
            t.putString("freq", j.frequencyKey());
            t.putString("item", j.itemId());
            t.putInt("target", j.targetCount());
            t.putInt("priority", j.priority());
            // The claimed key is written only for claimed jobs, so on load its absence restores
            // claimedBy as null rather than 0.
            if (j.claimedBy() != null) t.putInt("claimed", j.claimedBy());
            t.putLong("created", j.createdAt());
            list.add(t);
        }
        tag.put("jobs", list);
        return tag;
    }

    public Job add(String frequencyKey, String itemId, int target, int priority) throws LuaException {
        // The limit is checked before the item ID. With a limit of 10 and 10 jobs already on the
        // frequency, even a bad ID reports too many jobs.
        long count = jobs.values().stream().filter(job -> frequencyKey.equals(job.frequencyKey())).count();
        if (count >= Config.MAX_CRAFT_JOBS_PER_FREQUENCY.get()) {
            throw new LuaException("Too many craft jobs on this frequency");
        }
        // Only a colon is required; an ID such as "minecraft:stone" passes and is stored trimmed.
        if (itemId == null || itemId.isBlank() || !itemId.contains(":")) {
            throw new LuaException("Invalid item id");
        }
        if (target < 1) throw new LuaException("target must be >= 1");
        // The first 8 hex characters of a random UUID serve as the job ID.
        String id = UUID.randomUUID().toString().substring(0, 8);
        Job j = new Job(id, frequencyKey, itemId.trim(), target, priority, null, System.currentTimeMillis());
        jobs.put(id, j);
        setDirty();
        return j;
    }

    public boolean remove(String id, String frequencyKey) {
        Job j = jobs.get(id);
        // A matching frequency is required, so one frequency cannot remove another's jobs by ID.
        if (j == null || !j.frequencyKey().equals(frequencyKey)) return false;
        jobs.remove(id);
        setDirty();
        return true;
    }

    public List<Map<String, Object>> list(String frequencyKey) {
        List<Job> list = new ArrayList<>();
        for (Job j : jobs.values()) {
            if (frequencyKey.equals(j.frequencyKey())) list.add(j);
        }
        // Highest priority first: priorities 5, 1, 3 come out as 5, 3, 1.
        list.sort((a, b) -> Integer.compare(b.priority(), a.priority()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Job j : list) out.add(j.toMap());
        return out;
    }

    public @Nullable Map<String, Object> claim(String frequencyKey, int computerId) {
        // Highest priority unclaimed, or already claimed by this computer
        Job best = null;
        for (Job j : jobs.values()) {
            if (!frequencyKey.equals(j.frequencyKey())) continue;
            // claimedBy unboxes for the != test, so values are compared. A job claimed by computer
            // 7 is skipped for computer 3 but offered again to 7.
            if (j.claimedBy() != null && j.claimedBy() != computerId) continue;
            // Strictly greater keeps the first job met at the top priority.
            if (best == null || j.priority() > best.priority()) best = j;
        }
        if (best == null) return null;
        Job claimed = new Job(best.id(), best.frequencyKey(), best.itemId(), best.targetCount(),
            best.priority(), computerId, best.createdAt());
        jobs.put(claimed.id(), claimed);
        setDirty();
        return claimed.toMap();
    }

    /**
     * An unknown ID or wrong frequency is ignored. Otherwise claimedBy is reset to null, whichever
     * computer held it.
     */
    public void release(String id, String frequencyKey) {
        Job j = jobs.get(id);
        if (j == null || !j.frequencyKey().equals(frequencyKey)) return;
        jobs.put(id, new Job(j.id(), j.frequencyKey(), j.itemId(), j.targetCount(),
            j.priority(), null, j.createdAt()));
        setDirty();
    }
}
