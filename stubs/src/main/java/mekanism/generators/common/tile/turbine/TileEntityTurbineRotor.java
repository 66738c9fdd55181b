// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.tile.turbine;

import mekanism.common.tile.prefab.TileEntityStructurePart;
import mekanism.generators.common.content.turbine.TurbineMultiblockData;
import mekanism.generators.common.registries.GeneratorsTileEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** One rotor shaft block; holds up to two blades, which also count towards its turbine's blades. */
public class TileEntityTurbineRotor extends TileEntityStructurePart<TurbineMultiblockData> {
    public static final int MAX_BLADES = 2;
    private int blades;

    public TileEntityTurbineRotor(BlockPos pos, BlockState state) {
        super(GeneratorsTileEntityTypes.TURBINE_ROTOR.get(), pos, state);
    }

    public int getBlades() { return blades; }

    /** Whether a blade fits; with {@code install} it is also put on. */
    public boolean addBlade(boolean install) {
        if (blades >= MAX_BLADES) return false;
        if (install) {
            blades++;
            if (getStructure() != null) getStructure().blades++;
            setChanged();
        }
        return true;
    }
}
