// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api;

import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.api.lua.ILuaAPIFactory;
import dan200.computercraft.impl.ResourceMount;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import org.jetbrains.annotations.Nullable;

public final class ComputerCraftAPI {
    private static final List<ILuaAPIFactory> API_FACTORIES = new CopyOnWriteArrayList<>();

    public static void registerAPIFactory(ILuaAPIFactory factory) {
        API_FACTORIES.add(factory);
    }

    public static List<ILuaAPIFactory> getAPIFactories() {
        return API_FACTORIES;
    }

    /** A read-only mount of the resource directory data/DOMAIN/SUBPATH, or null when no such directory exists. */
    public static @Nullable Mount createResourceMount(MinecraftServer server, String domain, String subPath) {
        // Reads from the mod's own resource directory and ignores the server, unlike CC: Tweaked,
        // which reads the server's loaded data packs.
        return ResourceMount.create("data/" + domain + "/" + subPath);
    }

    public static int createUniqueNumberedSaveDir(MinecraftServer server, String parentSubPath) {
        NumberedDirs dirs = server.overworld().getDataStorage()
            .computeIfAbsent(new SavedData.Factory<>(NumberedDirs::new, NumberedDirs::load),
                "computercraft_next_" + parentSubPath.replace('/', '_'));
        dirs.setDirty();
        return dirs.next++;
    }

    private static final class NumberedDirs extends SavedData {
        private int next;

        static NumberedDirs load(CompoundTag tag, HolderLookup.Provider registries) {
            NumberedDirs dirs = new NumberedDirs();
            dirs.next = tag.getInt("next");
            return dirs;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("next", next);
            return tag;
        }
    }
}
