// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.inventory.container.tile;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.inventory.container.qio.QIOItemViewerContainer;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import org.jetbrains.annotations.Nullable;

/** The menu of a wall QIO dashboard. */
public class QIODashboardContainer extends QIOItemViewerContainer {
    private final TileEntityQIODashboard tile;

    public QIODashboardContainer(int containerId, TileEntityQIODashboard tile) {
        super(containerId);
        this.tile = tile;
    }

    public TileEntityQIODashboard getTileEntity() { return tile; }

    @Override
    public @Nullable QIOFrequency getFrequency() { return tile.getFrequency(); }
}
