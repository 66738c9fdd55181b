// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.content.fusion;

import mekanism.api.chemical.BasicChemicalTank;
import mekanism.api.chemical.IChemicalTank;
import mekanism.common.capabilities.BasicEnergyContainer;
import mekanism.common.lib.multiblock.MultiblockData;

/** Fusion reactor. */
public class FusionReactorMultiblockData extends MultiblockData {
    public boolean burning;
    public int injectionRate = 2;
    public double plasmaTemperature;
    public double caseTemperature;
    public IChemicalTank deuteriumTank = new BasicChemicalTank(1_000, "mekanismgenerators:deuterium", 0);
    public IChemicalTank tritiumTank = new BasicChemicalTank(1_000, "mekanismgenerators:tritium", 0);
    public IChemicalTank fuelTank = new BasicChemicalTank(1_000, "mekanismgenerators:fusion_fuel", 0);
    public IChemicalTank steamTank = new BasicChemicalTank(100_000, "mekanism:steam", 0);
    public BasicEnergyContainer energyContainer = new BasicEnergyContainer(1_000_000_000L);

    public boolean isBurning() { return burning; }
    public void setBurning(boolean burning) { this.burning = burning; }
    public int getInjectionRate() { return injectionRate; }
    public void setInjectionRate(int rate) { injectionRate = rate; }
    public double getPlasmaTemp() { return plasmaTemperature; }
    public double getCaseTemp() { return caseTemperature; }
}
