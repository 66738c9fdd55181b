// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.registries;

import mekanism.common.block.BlockTile;
import mekanism.common.registration.MekanismHolder;
import mekanism.generators.common.block.attribute.AttributeStateFissionPortMode;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public final class GeneratorsBlocks {
    public static final MekanismHolder<Block> FISSION_REACTOR_CASING =
          block("fission_reactor_casing", new BlockTile(() -> GeneratorsTileEntityTypes.FISSION_REACTOR_CASING.get()));
    public static final MekanismHolder<Block> FISSION_REACTOR_PORT = block("fission_reactor_port",
          new BlockTile(() -> GeneratorsTileEntityTypes.FISSION_REACTOR_PORT.get(), AttributeStateFissionPortMode.modeProperty));
    public static final MekanismHolder<Block> FUSION_REACTOR_FRAME =
          block("fusion_reactor_frame", new BlockTile(() -> GeneratorsTileEntityTypes.FUSION_REACTOR_FRAME.get()));
    public static final MekanismHolder<Block> FUSION_REACTOR_PORT =
          block("fusion_reactor_port", new BlockTile(() -> GeneratorsTileEntityTypes.FUSION_REACTOR_PORT.get()));
    public static final MekanismHolder<Block> TURBINE_CASING = block("turbine_casing", new BlockTile(() -> GeneratorsTileEntityTypes.TURBINE_CASING.get()));
    public static final MekanismHolder<Block> TURBINE_ROTOR = block("turbine_rotor", new BlockTile(() -> GeneratorsTileEntityTypes.TURBINE_ROTOR.get()));

    private GeneratorsBlocks() {
    }

    /**
     * Registers into the built-in block registry as soon as this class loads, unlike Mekanism
     * Generators, which registers through deferred registers during the registry event.
     */
    private static MekanismHolder<Block> block(String name, Block block) {
        return MekanismHolder.register(BuiltInRegistries.BLOCK, "mekanismgenerators:" + name, block);
    }
}
