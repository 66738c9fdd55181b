// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.capabilities;

/** Energy store (joules) of fusion reactors and turbines. */
public class BasicEnergyContainer {
    private final long maxEnergy;
    private long energy;

    public BasicEnergyContainer(long maxEnergy) { this.maxEnergy = maxEnergy; }

    public long getEnergy() { return energy; }
    public long getMaxEnergy() { return maxEnergy; }
    public void setEnergy(long energy) { this.energy = Math.max(0, Math.min(energy, maxEnergy)); }
}
