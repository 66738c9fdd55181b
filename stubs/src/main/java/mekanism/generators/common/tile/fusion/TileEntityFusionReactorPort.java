// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.tile.fusion;

import mekanism.common.tile.prefab.TileEntityMultiblock;
import mekanism.generators.common.content.fusion.FusionReactorMultiblockData;
import mekanism.generators.common.registries.GeneratorsTileEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityFusionReactorPort extends TileEntityMultiblock<FusionReactorMultiblockData> {
    private boolean output;

    public TileEntityFusionReactorPort(BlockPos pos, BlockState state) {
        super(GeneratorsTileEntityTypes.FUSION_REACTOR_PORT.get(), pos, state, new FusionReactorMultiblockData());
    }

    public boolean isOutput() { return output; }

    /** true: the port outputs; false: it takes input. */
    public void setMode(boolean output) {
        this.output = output;
        setChanged();
    }
}
