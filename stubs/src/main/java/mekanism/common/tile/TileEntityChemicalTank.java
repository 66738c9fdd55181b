// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.tile;

/** Only its dump mode is used here. */
public class TileEntityChemicalTank {
    public enum GasMode {
        IDLE, DUMPING_EXCESS, DUMPING;

        public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
}
