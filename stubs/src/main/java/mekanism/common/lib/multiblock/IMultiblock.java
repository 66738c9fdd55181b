// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.lib.multiblock;

public interface IMultiblock<T extends MultiblockData> {
    T getMultiblock();
}
