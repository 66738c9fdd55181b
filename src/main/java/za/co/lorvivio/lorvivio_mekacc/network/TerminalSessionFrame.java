/*
 * Holds one saved terminal location that cannot change after construction: dimension key, block
 * position, computer id and label.
 */
package za.co.lorvivio.lorvivio_mekacc.network;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class TerminalSessionFrame {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private final int computerId;
    private final String label;

    public TerminalSessionFrame(ResourceKey<Level> dimension, BlockPos pos, int computerId, String label) {
        this.dimension = dimension;
        // immutable() stops a mutable BlockPos passed in from shifting the saved location later.
        this.pos = pos.immutable();
        this.computerId = computerId;
        // A null label becomes "Terminal", so label() never returns null.
        this.label = label != null ? label : "Terminal";
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockPos pos() {
        return pos;
    }

    public int computerId() {
        return computerId;
    }

    public String label() {
        return label;
    }
}
