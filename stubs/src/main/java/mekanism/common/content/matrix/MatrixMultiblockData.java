// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.content.matrix;

import mekanism.common.lib.multiblock.MultiblockData;

/** Induction matrix: energy (joules) bounded by its cells, transfer bounded by its providers. */
public class MatrixMultiblockData extends MultiblockData {
    public long energy;
    public long storageCap;
    public long lastInput;
    public long lastOutput;
    public long transferCap;
    public int cellCount;
    public int providerCount;

    public long getEnergy() { return energy; }
    public long getStorageCap() { return storageCap; }
    public long getLastInput() { return lastInput; }
    public long getLastOutput() { return lastOutput; }
    public long getTransferCap() { return transferCap; }
    public int getCellCount() { return cellCount; }
    public int getProviderCount() { return providerCount; }
}
