// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common;

import mekanism.common.registries.MekanismDataComponents;
import mekanism.common.registries.MekanismItems;
import mekanism.common.registries.MekanismTileEntityTypes;
import mekanism.generators.common.registries.GeneratorsItems;
import mekanism.generators.common.registries.GeneratorsTileEntityTypes;

public final class Mekanism {
    private Mekanism() {
    }

    /** Registers every Mekanism and Generators block, tile type, item and data component (loading the holder classes). */
    public static void bootstrap() {
        // Reading one holder of each class runs its registrations; tile types load their blocks first.
        Object[] touched = {MekanismTileEntityTypes.QIO_DASHBOARD, GeneratorsTileEntityTypes.TURBINE_ROTOR,
                MekanismItems.PORTABLE_QIO_DASHBOARD, GeneratorsItems.TURBINE_BLADE, MekanismDataComponents.QIO_FREQUENCY};
    }
}
