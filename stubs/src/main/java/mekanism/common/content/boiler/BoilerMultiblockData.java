// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.content.boiler;

import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.heat.IHeatCapacitor;
import mekanism.common.capabilities.BasicFluidTank;
import mekanism.common.lib.multiblock.MultiblockData;

/** Thermoelectric boiler. */
public class BoilerMultiblockData extends MultiblockData {
    public IHeatCapacitor heatCapacitor = new IHeatCapacitor.Basic(300);
    public int lastBoilRate;
    public int lastMaxBoil;
    public long boilCapacity;
    public int superheatingElements;
    /**
     * These tank capacities are fixed here, whereas Mekanism sizes a boiler's tanks from its
     * structure.
     */
    public IChemicalTank steamTank = new BasicChemicalTank(1_000_000, "mekanism:steam", 0);
    public IChemicalTank superheatedCoolantTank = new BasicChemicalTank(256_000, "mekanism:superheated_sodium", 0);
    public IChemicalTank cooledCoolantTank = new BasicChemicalTank(256_000, "mekanism:sodium", 0);
    public BasicFluidTank waterTank = new BasicFluidTank(1_000_000);

    public long getBoilCapacity() { return boilCapacity; }
}
