/*
 * Keeps the server-wide set of plants that computers have registered, keyed by an id built from
 * kind and position and tagged with a QIO frequency. Scanning and single-position registration
 * both go through PlantAccess.identify to add entries. Lookups, relabelling and removal find an
 * entry through get, which can be limited to one frequency. The alarm service reads all() together
 * with isLoaded and levelOf, so onServerStart must first set the server, which these level lookups
 * depend on. Stopping the server clears every entry, so registrations last only for one server
 * run.
 */
package za.co.lorvivio.lorvivio_mekacc.plant;

import dan200.computercraft.api.lua.LuaException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mekanism.common.lib.multiblock.MultiblockData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;

public final class PlantRegistry {

    /**
     * Immutable, so changing a label replaces the whole entry in the map.
     */
    public record Entry(String id, String frequencyKey, PlantAccess.PlantHandle handle, String label, int registeredByComputerId) {}

    private static final Map<String, Entry> BY_ID = new ConcurrentHashMap<>();
    private static @Nullable MinecraftServer SERVER;

    private PlantRegistry() {}

    public static void onServerStart(MinecraftServer server) {
        SERVER = server;
        BY_ID.clear();
    }

    public static void onServerStop() {
        BY_ID.clear();
        SERVER = null;
    }

    public static Collection<Entry> all() {
        // Returns a snapshot copy, so callers can iterate over it while entries are added or
        // removed.
        return List.copyOf(BY_ID.values());
    }

    public static List<Entry> listForFrequency(@Nullable String frequencyKey) {
        List<Entry> out = new ArrayList<>();
        // A null frequency matches nothing and returns an empty list instead of every entry.
        if (frequencyKey == null) return out;
        for (Entry e : BY_ID.values()) {
            if (frequencyKey.equals(e.frequencyKey())) out.add(e);
        }
        return out;
    }

    public static @Nullable Entry get(String idOrLabel, @Nullable String frequencyKey) {
        if (idOrLabel == null) return null;
        // An exact id hit is returned only if its frequency matches or no frequency was given.
        // Otherwise, the case-insensitive search below runs.
        Entry direct = BY_ID.get(idOrLabel);
        if (direct != null && (frequencyKey == null || frequencyKey.equals(direct.frequencyKey()))) return direct;
        String want = idOrLabel.trim().toLowerCase(Locale.ROOT);
        // Returns the first entry in the map's iteration order whose id, label or handle key
        // matches, ignoring case.
        for (Entry e : BY_ID.values()) {
            if (frequencyKey != null && !frequencyKey.equals(e.frequencyKey())) continue;
            if (e.id().equalsIgnoreCase(want) || e.label().equalsIgnoreCase(want) || e.handle().key().equalsIgnoreCase(want)) {
                return e;
            }
        }
        return null;
    }

    public static int scanAndRegister(ServerLevel level, BlockPos center, String frequencyKey, int computerId) throws LuaException {
        if (!Config.ENABLE_PLANT_CONTROL.get()) {
            throw new LuaException("Plant control disabled in config");
        }
        if (frequencyKey == null || frequencyKey.isBlank()) {
            throw new LuaException("No QIO frequency — link first");
        }
        // Checks a cube of (2r+1)^3 positions around the center; for example, radius 2 gives 125
        // positions. Positions in unloaded chunks are skipped.
        int radius = Config.PLANT_SCAN_RADIUS.get();
        int count = 0;
        Map<Object, PlantAccess.PlantHandle> found = new LinkedHashMap<>();
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    if (!level.isLoaded(p)) continue;
                    PlantAccess.PlantHandle h = PlantAccess.identify(level, p);
                    if (h == null) continue;
                    // putIfAbsent keeps the first handle met in the dy, dx, dz loop order, so that
                    // handle's position decides the plant's id.
                    found.putIfAbsent(structureKey(level, h), h);
                    /* use structure key to avoid duplicates of cubes inside same plant */
                }
            }
        }
        // An existing entry with the same id is overwritten. Re-scanning therefore resets a custom
        // label to the default and moves the entry to the caller's frequency and computer.
        // Already-known plants still count toward the returned total.
        for (PlantAccess.PlantHandle h : found.values()) {
            String id = makeId(h);
            String label = h.kind().id() + "_" + shortPos(h.pos());
            BY_ID.put(id, new Entry(id, frequencyKey, h, label, computerId));
            count++;
        }
        return count;
    }

    public static String registerAt(ServerLevel level, BlockPos pos, String frequencyKey, int computerId, @Nullable String label) throws LuaException {
        if (!Config.ENABLE_PLANT_CONTROL.get()) {
            throw new LuaException("Plant control disabled in config");
        }
        PlantAccess.PlantHandle h = PlantAccess.identify(level, pos);
        if (h == null) {
            throw new LuaException("No formed Mekanism plant at " + pos.toShortString());
        }
        String id = makeId(h);
        // A blank or null label falls back to the kind id plus the position, such as
        // "fission_10_64_-3".
        String lab = (label != null && !label.isBlank()) ? label.trim() : (h.kind().id() + "_" + shortPos(h.pos()));
        BY_ID.put(id, new Entry(id, frequencyKey, h, lab, computerId));
        return id;
    }

    public static boolean unregister(String idOrLabel, @Nullable String frequencyKey) {
        Entry e = get(idOrLabel, frequencyKey);
        if (e == null) return false;
        // Removes by the entry's real id, even when it was found by label or handle key.
        BY_ID.remove(e.id());
        return true;
    }

    public static void setLabel(String idOrLabel, @Nullable String frequencyKey, String label) throws LuaException {
        Entry e = get(idOrLabel, frequencyKey);
        if (e == null) throw new LuaException("Unknown plant: " + idOrLabel);
        if (label == null || label.isBlank()) throw new LuaException("Label cannot be empty");
        // Keeps the id, frequency, handle and registering computer, and changes only the trimmed
        // label.
        BY_ID.put(e.id(), new Entry(e.id(), e.frequencyKey(), e.handle(), label.trim(), e.registeredByComputerId()));
    }

    public static List<Map<String, Object>> listMaps(@Nullable String frequencyKey, ServerLevel anyLevel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Entry e : listForFrequency(frequencyKey)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.id());
            m.put("label", e.label());
            m.put("kind", e.handle().kind().id());
            // The position is reported as "x,y,z", for example "10,64,-3". The dimension is its
            // resource location string.
            m.put("pos", e.handle().pos().getX() + "," + e.handle().pos().getY() + "," + e.handle().pos().getZ());
            m.put("dimension", e.handle().dimension().location().toString());
            m.put("loaded", isLoaded(e.handle()));
            out.add(m);
        }
        return out;
    }

    public static boolean isLoaded(PlantAccess.PlantHandle h) {
        // Returns false if the server is not set, the dimension does not exist or the plant's
        // chunk is not loaded.
        if (SERVER == null) return false;
        ServerLevel level = SERVER.getLevel(h.dimension());
        return level != null && level.isLoaded(h.pos());
    }

    public static @Nullable ServerLevel levelOf(PlantAccess.PlantHandle h) {
        if (SERVER == null) return null;
        return SERVER.getLevel(h.dimension());
    }

    private static String makeId(PlantAccess.PlantHandle h) {
        // Builds the id from kind and coordinates, so a fission reactor at 10,64,-3 becomes
        // "fission_10_64_-3".
        return h.kind().id() + "_" + h.pos().getX() + "_" + h.pos().getY() + "_" + h.pos().getZ();
    }

    private static String shortPos(BlockPos p) {
        return p.getX() + "_" + p.getY() + "_" + p.getZ();
    }

    /* structure key ignores the specific cube: every cube of one multiblock shares its data
       object, so they dedupe to one entry */
    private static Object structureKey(ServerLevel level, PlantAccess.PlantHandle h) {
        try {
            BlockEntity be = level.getBlockEntity(h.pos());
            MultiblockData data = PlantAccess.multiblockOf(be);
            if (data != null && data.isFormed()) {
                return data;
            }
        } catch (Throwable ignored) {
        }
        // If the block is not a formed multiblock or the lookup throws, the handle key is used
        // instead, so such a plant is still deduplicated by that key.
        return h.key();
    }
}
