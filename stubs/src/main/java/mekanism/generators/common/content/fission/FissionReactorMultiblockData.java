// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.content.fission;

import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.heat.IHeatCapacitor;
import mekanism.common.lib.multiblock.MultiblockData;

/** Fission reactor: burn rate limited to one mB/t per fuel assembly. */
public class FissionReactorMultiblockData extends MultiblockData {
    public boolean active;
    public boolean forceDisabled;
    public long fuelAssemblies = 1;
    public double rateLimit = 0.1;
    public double lastBurnRate;
    public double damagePercent;
    public double boilEfficiency = 1;
    public long lastBoilRate;
    public IHeatCapacitor heatCapacitor = new IHeatCapacitor.Basic(300);
    public IChemicalTank fuelTank = new BasicChemicalTank(8_000, "mekanism:fissile_fuel", 0);
    public IChemicalTank wasteTank = new BasicChemicalTank(8_000, "mekanism:nuclear_waste", 0);
    public IChemicalTank heatedCoolantTank = new BasicChemicalTank(100_000, "mekanism:steam", 0);

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    /** Burning: switched on, not disabled, and fuel to burn. */
    public boolean isBurning() { return active && !forceDisabled && !fuelTank.isEmpty(); }
    public boolean isForceDisabled() { return forceDisabled; }
    public long getMaxBurnRate() { return fuelAssemblies; }
    public void setRateLimit(double rate) { rateLimit = Math.max(0, Math.min(rate, getMaxBurnRate())); }
    public double getDamagePercent() { return damagePercent; }
    public double getBoilEfficiency() { return boilEfficiency; }
}
