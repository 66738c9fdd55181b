// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.registries;

import java.util.Set;

import mekanism.common.registration.MekanismHolder;
import mekanism.common.tile.prefab.TileEntityMultiblock;
import mekanism.generators.common.content.fission.FissionReactorMultiblockData;
import mekanism.generators.common.content.fusion.FusionReactorMultiblockData;
import mekanism.generators.common.content.turbine.TurbineMultiblockData;
import mekanism.generators.common.tile.fission.TileEntityFissionReactorPort;
import mekanism.generators.common.tile.fusion.TileEntityFusionReactorPort;
import mekanism.generators.common.tile.turbine.TileEntityTurbineRotor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class GeneratorsTileEntityTypes {
    /**
     * A plain multiblock tile holding its own new reactor data, where Mekanism Generators gives
     * the fission casing a dedicated tile class.
     */
    public static final MekanismHolder<BlockEntityType<TileEntityMultiblock<FissionReactorMultiblockData>>> FISSION_REACTOR_CASING =
          type("fission_reactor_casing", new BlockEntityType<>((pos, state) -> new TileEntityMultiblock<>(
                GeneratorsTileEntityTypes.FISSION_REACTOR_CASING.get(), pos, state, new FissionReactorMultiblockData()),
                Set.of(GeneratorsBlocks.FISSION_REACTOR_CASING.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityFissionReactorPort>> FISSION_REACTOR_PORT = type("fission_reactor_port",
          new BlockEntityType<>(TileEntityFissionReactorPort::new, Set.of(GeneratorsBlocks.FISSION_REACTOR_PORT.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityMultiblock<FusionReactorMultiblockData>>> FUSION_REACTOR_FRAME =
          type("fusion_reactor_frame", new BlockEntityType<>((pos, state) -> new TileEntityMultiblock<>(
                GeneratorsTileEntityTypes.FUSION_REACTOR_FRAME.get(), pos, state, new FusionReactorMultiblockData()),
                Set.of(GeneratorsBlocks.FUSION_REACTOR_FRAME.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityFusionReactorPort>> FUSION_REACTOR_PORT = type("fusion_reactor_port",
          new BlockEntityType<>(TileEntityFusionReactorPort::new, Set.of(GeneratorsBlocks.FUSION_REACTOR_PORT.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityMultiblock<TurbineMultiblockData>>> TURBINE_CASING =
          type("turbine_casing", new BlockEntityType<>((pos, state) -> new TileEntityMultiblock<>(
                GeneratorsTileEntityTypes.TURBINE_CASING.get(), pos, state, new TurbineMultiblockData()),
                Set.of(GeneratorsBlocks.TURBINE_CASING.get())));
    public static final MekanismHolder<BlockEntityType<TileEntityTurbineRotor>> TURBINE_ROTOR =
          type("turbine_rotor", new BlockEntityType<>(TileEntityTurbineRotor::new, Set.of(GeneratorsBlocks.TURBINE_ROTOR.get())));

    private GeneratorsTileEntityTypes() {
    }

    /**
     * Registers into the built-in registry as soon as this class loads, unlike Mekanism
     * Generators, which registers tile types through deferred registers during the registry event.
     */
    private static <T extends BlockEntity> MekanismHolder<BlockEntityType<T>> type(String name, BlockEntityType<T> type) {
        return MekanismHolder.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "mekanismgenerators:" + name, type);
    }
}
