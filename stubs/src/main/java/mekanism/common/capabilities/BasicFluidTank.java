// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.capabilities;

/** Fluid tank (millibuckets) such as a boiler's water tank. */
public class BasicFluidTank {
    private final int capacity;
    private int amount;

    public BasicFluidTank(int capacity) { this.capacity = capacity; }

    public int getFluidAmount() { return amount; }
    public int getCapacity() { return capacity; }
    public void setAmount(int amount) { this.amount = Math.max(0, Math.min(amount, capacity)); }
}
