// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.registries;

import java.util.Set;

import mekanism.common.content.boiler.BoilerMultiblockData;
import mekanism.common.content.matrix.MatrixMultiblockData;
import mekanism.common.content.sps.SPSMultiblockData;
import mekanism.common.registration.MekanismHolder;
import mekanism.common.tile.multiblock.TileEntityBoilerValve;
import mekanism.common.tile.multiblock.TileEntityInductionPort;
import mekanism.common.tile.multiblock.TileEntitySPSPort;
import mekanism.common.tile.prefab.TileEntityMultiblock;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class MekanismTileEntityTypes {
    public static final MekanismHolder<BlockEntityType<TileEntityQIODashboard>> QIO_DASHBOARD =
          type("qio_dashboard", new BlockEntityType<>(TileEntityQIODashboard::new, Set.of(MekanismBlocks.QIO_DASHBOARD.get())));
    /**
     * A plain multiblock tile holding its own new boiler data, where Mekanism gives the boiler
     * casing a dedicated tile class.
     */
    public static final MekanismHolder<BlockEntityType<TileEntityMultiblock<BoilerMultiblockData>>> BOILER_CASING = type("boiler_casing",
          new BlockEntityType<>((pos, state) -> new TileEntityMultiblock<>(MekanismTileEntityTypes.BOILER_CASING.get(), pos, state,
                new BoilerMultiblockData()), Set.of(MekanismBlocks.BOILER_CASING.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityBoilerValve>> BOILER_VALVE =
          type("boiler_valve", new BlockEntityType<>(TileEntityBoilerValve::new, Set.of(MekanismBlocks.BOILER_VALVE.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityMultiblock<SPSMultiblockData>>> SPS_CASING = type("sps_casing",
          new BlockEntityType<>((pos, state) -> new TileEntityMultiblock<>(MekanismTileEntityTypes.SPS_CASING.get(), pos, state,
                new SPSMultiblockData()), Set.of(MekanismBlocks.SPS_CASING.get())));
    public static final MekanismHolder<BlockEntityType<TileEntitySPSPort>> SPS_PORT =
          type("sps_port", new BlockEntityType<>(TileEntitySPSPort::new, Set.of(MekanismBlocks.SPS_PORT.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityMultiblock<MatrixMultiblockData>>> INDUCTION_CASING = type("induction_casing",
          new BlockEntityType<>((pos, state) -> new TileEntityMultiblock<>(MekanismTileEntityTypes.INDUCTION_CASING.get(), pos, state,
                new MatrixMultiblockData()), Set.of(MekanismBlocks.INDUCTION_CASING.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityInductionPort>> INDUCTION_PORT =
          type("induction_port", new BlockEntityType<>(TileEntityInductionPort::new, Set.of(MekanismBlocks.INDUCTION_PORT.get())));

    private MekanismTileEntityTypes() {
    }

    /**
     * Registers into the built-in registry as soon as this class loads, unlike Mekanism, which
     * registers tile types through deferred registers during the registry event.
     */
    private static <T extends BlockEntity> MekanismHolder<BlockEntityType<T>> type(String id, BlockEntityType<T> type) {
        return MekanismHolder.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "mekanism:" + id, type);
    }
}
