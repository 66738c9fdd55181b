// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.content.turbine;

import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.IChemicalTank;
import mekanism.common.capabilities.BasicEnergyContainer;
import mekanism.common.lib.multiblock.MultiblockData;
import mekanism.common.tile.TileEntityChemicalTank;

/** Industrial turbine. Rotors add to {@link #blades} as blades are installed. */
public class TurbineMultiblockData extends MultiblockData {
    public int blades;
    public int coils;
    public int vents;
    public int condensers;
    public int dispersers;
    public long productionRate;
    public long maxProduction;
    public long clientFlow;
    public long maxFlowRate;
    public TileEntityChemicalTank.GasMode dumpMode = TileEntityChemicalTank.GasMode.IDLE;
    public IChemicalTank chemicalTank = new BasicChemicalTank(64_000, "mekanism:steam", 0);
    public BasicEnergyContainer energyContainer = new BasicEnergyContainer(16_000_000L);

    public int getDispersers() { return dispersers; }
    public long getProductionRate() { return productionRate; }
    public long getMaxProduction() { return maxProduction; }
    public long getMaxFlowRate() { return maxFlowRate; }
    public void setDumpMode(TileEntityChemicalTank.GasMode mode) { dumpMode = mode; }
}
