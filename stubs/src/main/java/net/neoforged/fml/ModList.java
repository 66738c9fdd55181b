// Stand-in for NeoForge FML (net.neoforged.fml): written from this mod's callers; not the real class.
package net.neoforged.fml;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The ids of the loaded mods; the host fills them with addLoaded. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void addLoaded(String... modIds) {
        Collections.addAll(loaded, modIds);
    }
}
