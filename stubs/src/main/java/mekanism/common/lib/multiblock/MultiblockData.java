// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.lib.multiblock;

/** A multiblock structure; every block of one structure shares the same instance. */
public class MultiblockData {
    public boolean formed;
    public int volume;

    public boolean isFormed() { return formed; }
    public int getVolume() { return volume; }

    /** Marks the structure formed with the given inner volume. */
    public MultiblockData form(int volume) {
        this.formed = true;
        this.volume = volume;
        return this;
    }
}
