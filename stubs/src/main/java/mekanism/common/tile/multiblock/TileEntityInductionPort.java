// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.tile.multiblock;

import mekanism.common.content.matrix.MatrixMultiblockData;
import mekanism.common.registries.MekanismTileEntityTypes;
import mekanism.common.tile.prefab.TileEntityMultiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityInductionPort extends TileEntityMultiblock<MatrixMultiblockData> {
    private boolean output;

    public TileEntityInductionPort(BlockPos pos, BlockState state) {
        super(MekanismTileEntityTypes.INDUCTION_PORT.get(), pos, state, new MatrixMultiblockData());
    }

    public boolean isOutput() { return output; }

    /** true: the port outputs; false: it takes input. */
    public void setMode(boolean output) {
        this.output = output;
        setChanged();
    }
}
