// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.tile.qio;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.FrequencyType;
import mekanism.common.lib.frequency.TileComponentFrequency;
import mekanism.common.registries.MekanismTileEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The wall QIO dashboard: tuned to one QIO frequency. */
public class TileEntityQIODashboard extends BlockEntity {
    private final TileComponentFrequency frequencyComponent = new TileComponentFrequency();

    public TileEntityQIODashboard(BlockPos pos, BlockState state) {
        super(MekanismTileEntityTypes.QIO_DASHBOARD.get(), pos, state);
    }

    public TileComponentFrequency getFrequencyComponent() { return frequencyComponent; }

    public @Nullable QIOFrequency getQIOFrequency() { return frequencyComponent.getFrequency(FrequencyType.QIO); }

    public @Nullable QIOFrequency getFrequency() { return getQIOFrequency(); }

    public void setFrequency(@Nullable QIOFrequency frequency) {
        frequencyComponent.setFrequency(FrequencyType.QIO, frequency);
        setChanged();
    }
}
