/*
 * Remembers which QIO dashboard and which QIO frequency each computer uses, in static concurrent
 * maps keyed both by block position (with dimension) and by computer id. The bind methods fill
 * these maps, unbind removes one computer's entries from all of them, and clear empties them all.
 * Lookups try the position key first and then the id. resolveFrequency goes further, falling back
 * to the dashboard tile and then to a stored identity key, and caches whatever it finds through
 * bindFrequency.
 */
package za.co.lorvivio.lorvivio_mekacc.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;

/**
 * Maps CC computer block positions (and computer ids) to QIO dashboard tiles and
 * QIO frequencies.
 */
public final class ComputerQioBinding {

    private ComputerQioBinding() {
    }

    /**
     * Including the dimension keeps equal coordinates in different dimensions apart; the immutable
     * copy stops a mutable BlockPos from changing a key already in a map.
     */
    private record Key(ResourceKey<Level> dim, BlockPos pos) {
        static Key of(ServerLevel level, BlockPos pos) {
            return new Key(level.dimension(), pos.immutable());
        }
    }

    /**
     * Each position-keyed map has an id-keyed partner, so a computer can still be found by id when
     * its position lookup misses.
     */
    private static final Map<Key, BlockPos> COMPUTER_TO_DASH = new ConcurrentHashMap<>();
    private static final Map<Integer, BlockPos> ID_TO_DASH = new ConcurrentHashMap<>();
    private static final Map<Integer, String> ID_TO_FREQ_KEY = new ConcurrentHashMap<>();
    private static final Map<Key, String> COMPUTER_TO_FREQ_KEY = new ConcurrentHashMap<>();
    private static final Map<Key, QIOFrequency> COMPUTER_TO_FREQ = new ConcurrentHashMap<>();
    private static final Map<Integer, QIOFrequency> ID_TO_FREQ = new ConcurrentHashMap<>();

    public static void clear() {
        COMPUTER_TO_DASH.clear();
        ID_TO_DASH.clear();
        ID_TO_FREQ_KEY.clear();
        COMPUTER_TO_FREQ_KEY.clear();
        COMPUTER_TO_FREQ.clear();
        ID_TO_FREQ.clear();
    }

    public static void bindWall(ServerLevel level, BlockPos computerPos, BlockPos dashboardPos,
                                @Nullable QIOFrequency freq) {
        Key key = Key.of(level, computerPos);
        COMPUTER_TO_DASH.put(key, dashboardPos.immutable());
        // The id comes from the computer block itself, so wall bindings fill the id maps as well
        // as the position maps.
        int id = QIOComputerNetwork.computerBlockId(level, computerPos);
        ID_TO_DASH.put(id, dashboardPos.immutable());
        // With a null frequency only the dashboard is recorded, and any frequency already bound
        // for this computer stays in place.
        if (freq != null) {
            String fKey = QIOAccess.frequencyIdentityKey(freq);
            ID_TO_FREQ_KEY.put(id, fKey);
            COMPUTER_TO_FREQ_KEY.put(key, fKey);
            COMPUTER_TO_FREQ.put(key, freq);
            ID_TO_FREQ.put(id, freq);
        }
    }

    public static void bindByComputerId(int computerId, BlockPos dashboardPos,
                                        @Nullable QIOFrequency freq) {
        ID_TO_DASH.put(computerId, dashboardPos.immutable());
        if (freq != null) {
            ID_TO_FREQ_KEY.put(computerId, QIOAccess.frequencyIdentityKey(freq));
            ID_TO_FREQ.put(computerId, freq);
        }
    }

    public static void bindFrequency(ServerLevel level, BlockPos computerPos, int computerId,
                                     @Nullable QIOFrequency freq) {
        if (freq == null) {
            return;
        }
        Key key = Key.of(level, computerPos);
        // The frequency is stored alongside its identity key, so frequencyKey can answer even when
        // the frequency object is later found not live.
        String fKey = QIOAccess.frequencyIdentityKey(freq);
        COMPUTER_TO_FREQ_KEY.put(key, fKey);
        COMPUTER_TO_FREQ.put(key, freq);
        ID_TO_FREQ_KEY.put(computerId, fKey);
        ID_TO_FREQ.put(computerId, freq);
    }

    /** Forgets the computer's bindings, by position and by id. */
    public static void unbind(ServerLevel level, BlockPos computerPos, int computerId) {
        Key key = Key.of(level, computerPos);
        COMPUTER_TO_DASH.remove(key);
        COMPUTER_TO_FREQ_KEY.remove(key);
        COMPUTER_TO_FREQ.remove(key);
        ID_TO_DASH.remove(computerId);
        ID_TO_FREQ_KEY.remove(computerId);
        ID_TO_FREQ.remove(computerId);
    }

    @Nullable
    public static TileEntityQIODashboard resolveDashboard(ServerLevel level, BlockPos computerPos, int computerId) {
        // The position binding wins over the id binding; the adjacent-dashboard search runs only
        // when neither yields a dashboard tile.
        BlockPos dashPos = COMPUTER_TO_DASH.get(Key.of(level, computerPos));
        if (dashPos == null) {
            dashPos = ID_TO_DASH.get(computerId);
        }
        if (dashPos != null) {
            BlockEntity be = level.getBlockEntity(dashPos);
            // The bound position may no longer hold a dashboard, for example after the block is
            // broken, so the block entity type is checked.
            if (be instanceof TileEntityQIODashboard dash) {
                return dash;
            }
        }
        return QIOComputerNetwork.findAdjacentDashboard(level, computerPos);
    }

    @Nullable
    public static String frequencyKey(ServerLevel level, BlockPos computerPos, int computerId) {
        String k = COMPUTER_TO_FREQ_KEY.get(Key.of(level, computerPos));
        if (k != null) {
            return k;
        }
        return ID_TO_FREQ_KEY.get(computerId);
    }

    @Nullable
    public static QIOFrequency resolveFrequency(ServerLevel level, BlockPos computerPos, int computerId) {
        QIOFrequency f = COMPUTER_TO_FREQ.get(Key.of(level, computerPos));
        // A cached frequency is returned only if QIOAccess reports it live; otherwise the next
        // source is tried.
        if (QIOAccess.isLiveFrequency(f)) {
            return f;
        }
        f = ID_TO_FREQ.get(computerId);
        if (QIOAccess.isLiveFrequency(f)) {
            return f;
        }
        TileEntityQIODashboard dash = resolveDashboard(level, computerPos, computerId);
        f = QIOAccess.frequencyFromDashboardTile(dash);
        if (f != null) {
            // The dashboard's frequency is cached even when it is not live, which also refreshes
            // the stored identity key used below.
            bindFrequency(level, computerPos, computerId, f);
        }
        // Prefer a live frequency from the dashboard before falling back to stored keys.
        if (QIOAccess.isLiveFrequency(f)) {
            return f;
        }
        String key = frequencyKey(level, computerPos, computerId);
        if (key == null) {
            // With no stored key, the key is derived from the computer's surroundings through
            // QIOComputerNetwork.
            key = QIOComputerNetwork.frequencyKeyForComputer(level, computerPos);
        }
        // May return null when no frequency matches the key; null is then returned to the caller.
        f = QIOAccess.resolveFromIdentityKey(key);
        if (f != null) {
            bindFrequency(level, computerPos, computerId, f);
        }
        return f;
    }
}
