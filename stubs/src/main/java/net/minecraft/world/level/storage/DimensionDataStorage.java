// Stand-in for Minecraft (net.minecraft.world.level.storage): written from this mod's callers; not the real class.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name. The "files" map outlives the server (the host keeps it), so data
 * saved with save() is read back by the next server in the same process.
 */
public class DimensionDataStorage {
    private final Map<String, CompoundTag> files;
    private final String folder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Map<String, CompoundTag> files, String folder, HolderLookup.Provider registries) {
        this.files = files;
        this.folder = folder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            CompoundTag tag = files.get(folder + n);
            return tag == null ? factory.constructor().get() : factory.deserializer().apply(tag, registries);
        });
    }

    /** Writes every dirty entry back to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                files.put(folder + name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }
}
