// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.tile.fission;

import mekanism.common.tile.prefab.TileEntityMultiblock;
import mekanism.generators.common.block.attribute.AttributeStateFissionPortMode;
import mekanism.generators.common.block.attribute.AttributeStateFissionPortMode.FissionPortMode;
import mekanism.generators.common.content.fission.FissionReactorMultiblockData;
import mekanism.generators.common.registries.GeneratorsTileEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityFissionReactorPort extends TileEntityMultiblock<FissionReactorMultiblockData> {
    private FissionPortMode mode;

    public TileEntityFissionReactorPort(BlockPos pos, BlockState state) {
        super(GeneratorsTileEntityTypes.FISSION_REACTOR_PORT.get(), pos, state, new FissionReactorMultiblockData());
        mode = state.hasProperty(AttributeStateFissionPortMode.modeProperty)
              ? state.getValue(AttributeStateFissionPortMode.modeProperty) : FissionPortMode.INPUT;
    }

    public FissionPortMode getMode() { return mode; }

    /**
     * Changes only this field, not the block state's mode property, where Mekanism keeps the
     * port's mode.
     */
    public void setMode(FissionPortMode mode) {
        this.mode = mode;
        setChanged();
    }
}
