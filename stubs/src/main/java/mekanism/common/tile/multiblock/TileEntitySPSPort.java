// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.tile.multiblock;

import mekanism.common.content.sps.SPSMultiblockData;
import mekanism.common.registries.MekanismTileEntityTypes;
import mekanism.common.tile.prefab.TileEntityMultiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntitySPSPort extends TileEntityMultiblock<SPSMultiblockData> {
    private boolean output;

    public TileEntitySPSPort(BlockPos pos, BlockState state) {
        super(MekanismTileEntityTypes.SPS_PORT.get(), pos, state, new SPSMultiblockData());
    }

    public boolean isOutput() { return output; }

    /** true: the port outputs; false: it takes input. */
    public void setMode(boolean output) {
        this.output = output;
        setChanged();
    }
}
