// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.registries;

import mekanism.common.block.BlockTile;
import mekanism.common.block.attribute.AttributeStateBoilerValveMode;
import mekanism.common.registration.MekanismHolder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public final class MekanismBlocks {
    public static final MekanismHolder<Block> QIO_DASHBOARD = block("qio_dashboard", new BlockTile(() -> MekanismTileEntityTypes.QIO_DASHBOARD.get()));
    public static final MekanismHolder<Block> BOILER_CASING = block("boiler_casing", new BlockTile(() -> MekanismTileEntityTypes.BOILER_CASING.get()));
    public static final MekanismHolder<Block> BOILER_VALVE = block("boiler_valve",
          new BlockTile(() -> MekanismTileEntityTypes.BOILER_VALVE.get(), AttributeStateBoilerValveMode.modeProperty));
    public static final MekanismHolder<Block> SPS_CASING = block("sps_casing", new BlockTile(() -> MekanismTileEntityTypes.SPS_CASING.get()));
    public static final MekanismHolder<Block> SPS_PORT = block("sps_port", new BlockTile(() -> MekanismTileEntityTypes.SPS_PORT.get()));
    public static final MekanismHolder<Block> INDUCTION_CASING = block("induction_casing", new BlockTile(() -> MekanismTileEntityTypes.INDUCTION_CASING.get()));
    public static final MekanismHolder<Block> INDUCTION_PORT = block("induction_port", new BlockTile(() -> MekanismTileEntityTypes.INDUCTION_PORT.get()));

    private MekanismBlocks() {
    }

    /**
     * Registers into the built-in block registry as soon as this class loads, unlike Mekanism,
     * which registers its blocks through deferred registers during the registry event.
     */
    private static MekanismHolder<Block> block(String name, Block block) {
        return MekanismHolder.register(BuiltInRegistries.BLOCK, "mekanism:" + name, block);
    }
}
