/*
 * Keeps custom computer labels in a saved-data object held by the overworld's data storage, under
 * keys of the form "frequencyKey|computerId". attach binds the shared instance to that storage,
 * and get hands out that instance or, before attach, a new in-memory one. setLabelUnique
 * normalises a label, rejects it if any other computer on the same frequency already shows it
 * (compared case-insensitively), then stores it and marks the data dirty. load and save turn the
 * map into a list of k/v compound rows and back.
 */
package za.co.lorvivio.lorvivio_mekacc.network;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Persists custom computer labels keyed by frequency identity + computer id, so each
 * computer on a shared QIO frequency can have its own name.
 */
public class ComputerLabelsSavedData extends SavedData {

    /**
     * Name under which the data storage files and looks up this object.
     */
    private static final String DATA_NAME = "lorvivio_mekacc_computer_labels";

    /** "freqKey|computerId" -> label */
    private final Map<String, String> labels = new HashMap<>();
    /**
     * Shared instance that all static methods read through get; attach replaces it with the
     * storage-held object.
     */
    @Nullable
    private static ComputerLabelsSavedData INSTANCE;

    public static void attach(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        DimensionDataStorage storage = overworld.getDataStorage();
        // computeIfAbsent returns the stored object, built by load from the saved tag when one
        // exists, or a new empty one otherwise.
        INSTANCE = storage.computeIfAbsent(
                new Factory<>(ComputerLabelsSavedData::new, ComputerLabelsSavedData::load),
                DATA_NAME
        );
    }

    public static ComputerLabelsSavedData get() {
        if (INSTANCE == null) {
            // This fallback is not registered with the data storage, so its setDirty calls never
            // lead to a save, and a later attach discards its labels.
            INSTANCE = new ComputerLabelsSavedData();
        }
        return INSTANCE;
    }

    public static String getLabel(int computerId, String frequencyKey, String defaultLabel) {
        // For example, frequency key "abc" and id 7 give the key "abc|7".
        String key = frequencyKey + "|" + computerId;
        return get().labels.getOrDefault(key, defaultLabel);
    }

    /**
     * Sets a custom label if it does not collide (case-insensitively) with any other
     * endpoint on the same frequency. Returns an error message on collision, or null on success.
     */
    @Nullable
    public static String setLabelUnique(int computerId, String frequencyKey, String label) {
        // The blank check runs before trimming, so a label of only spaces is rejected rather than
        // stored as an empty string.
        if (label == null || label.isBlank()) {
            return "Label cannot be empty";
        }
        label = label.trim();
        // Labels are capped at 48 characters after trimming, so a 60-character name keeps its
        // first 48.
        if (label.length() > 48) {
            label = label.substring(0, 48);
        }
        // Locale.ROOT keeps the lower-casing independent of the server's default locale, so
        // "Miner" and "MINER" compare equal everywhere.
        String want = label.toLowerCase(Locale.ROOT);
        ComputerLabelsSavedData data = get();
        // cross-endpoint collisions (uses each endpoint's default label as baseline)
        for (QIOComputerNetwork.Endpoint ep : QIOComputerNetwork.listForFrequency(frequencyKey)) {
            if (ep.computerId() == computerId) {
                continue;
            }
            // A live endpoint's effective name is its stored label or, if none, its default label,
            // so a new label also cannot copy another computer's default name.
            String other = getLabel(ep.computerId(), frequencyKey, ep.defaultLabel());
            if (other != null && other.toLowerCase(Locale.ROOT).equals(want)) {
                return "Name already used by id " + ep.computerId() + " (" + other + ")";
            }
        }
        // collision with other labels not tied to a live endpoint
        String prefix = frequencyKey + "|";
        // This second pass catches stored labels whose ids are not among the endpoints currently
        // listed for the frequency.
        for (Map.Entry<String, String> e : data.labels.entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                continue;
            }
            // With prefix "abc|", the key "abc|12" yields "12"; a suffix that is not an integer is
            // skipped.
            String idPart = e.getKey().substring(prefix.length());
            int otherId;
            try {
                otherId = Integer.parseInt(idPart);
            } catch (NumberFormatException ex) {
                continue;
            }
            if (otherId == computerId) {
                continue;
            }
            if (e.getValue() != null && e.getValue().toLowerCase(Locale.ROOT).equals(want)) {
                return "Name already used (" + e.getValue() + ")";
            }
        }
        // Overwrites any earlier label of this computer; the stored value is the trimmed, possibly
        // shortened text.
        data.labels.put(frequencyKey + "|" + computerId, label);
        data.setDirty();
        return null;
    }

    /** Same as {@link #setLabelUnique}: null when stored, else why not. */
    @Nullable
    public static String setLabel(int computerId, String frequencyKey, String label) {
        return setLabelUnique(computerId, frequencyKey, label);
    }

    // -------------------------------------------------------------------------
    // NBT
    // -------------------------------------------------------------------------

    public static ComputerLabelsSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        ComputerLabelsSavedData data = new ComputerLabelsSavedData();
        // If the tag has no "labels" list, getList gives an empty one and the data starts empty.
        ListTag list = tag.getList("labels", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            data.labels.put(e.getString("k"), e.getString("v"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Map.Entry<String, String> e : labels.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putString("k", e.getKey());
            row.putString("v", e.getValue());
            list.add(row);
        }
        tag.put("labels", list);
        return tag;
    }
}
