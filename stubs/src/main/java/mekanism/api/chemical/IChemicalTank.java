// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.api.chemical;

public interface IChemicalTank {
    long getStored();

    long getCapacity();

    ChemicalStack getStack();

    default boolean isEmpty() {
        return getStored() <= 0;
    }
}
