// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.content.sps;

import java.util.LinkedHashMap;
import java.util.Map;

import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.IChemicalTank;
import mekanism.common.lib.multiblock.MultiblockData;

import net.minecraft.core.BlockPos;

/** Supercritical phase shifter. */
public class SPSMultiblockData extends MultiblockData {
    public CoilData coilData = new CoilData();
    public double processRate;
    public double progress;
    public IChemicalTank inputTank = new BasicChemicalTank(2_000, "mekanism:polonium", 0);
    public IChemicalTank outputTank = new BasicChemicalTank(1_000, "mekanism:antimatter", 0);

    public double getProcessRate() { return processRate; }
    public double getScaledProgress() { return progress; }

    /** The coils attached to the structure: position to coil level. */
    public static class CoilData {
        public final Map<BlockPos, Integer> coilMap = new LinkedHashMap<>();
    }
}
