// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.api.chemical;

import net.minecraft.resources.ResourceLocation;

/** A tank holding one chemical up to its capacity. */
public class BasicChemicalTank implements IChemicalTank {
    private final long capacity;
    private ChemicalStack stack;

    public BasicChemicalTank(long capacity, String chemical, long amount) {
        this.capacity = capacity;
        setStack(chemical, amount);
    }

    /** Fills the tank with {@code amount} of {@code chemical} (clamped to the capacity). */
    public void setStack(String chemical, long amount) {
        stack = new ChemicalStack(ResourceLocation.parse(chemical), Math.max(0, Math.min(amount, capacity)));
    }

    @Override public long getStored() { return stack.amount(); }
    @Override public long getCapacity() { return capacity; }
    @Override public ChemicalStack getStack() { return stack; }
}
