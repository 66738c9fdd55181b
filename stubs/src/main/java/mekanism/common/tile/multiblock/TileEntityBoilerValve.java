// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.tile.multiblock;

import mekanism.common.block.attribute.AttributeStateBoilerValveMode;
import mekanism.common.block.attribute.AttributeStateBoilerValveMode.BoilerValveMode;
import mekanism.common.content.boiler.BoilerMultiblockData;
import mekanism.common.registries.MekanismTileEntityTypes;
import mekanism.common.tile.prefab.TileEntityMultiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityBoilerValve extends TileEntityMultiblock<BoilerMultiblockData> {
    private BoilerValveMode mode;

    public TileEntityBoilerValve(BlockPos pos, BlockState state) {
        super(MekanismTileEntityTypes.BOILER_VALVE.get(), pos, state, new BoilerMultiblockData());
        mode = state.hasProperty(AttributeStateBoilerValveMode.modeProperty)
              ? state.getValue(AttributeStateBoilerValveMode.modeProperty) : BoilerValveMode.INPUT;
    }

    public BoilerValveMode getMode() { return mode; }

    /**
     * Changes only this field, not the block state's mode property, where Mekanism keeps the
     * valve's mode.
     */
    public void setMode(BoilerValveMode mode) {
        this.mode = mode;
        setChanged();
    }
}
