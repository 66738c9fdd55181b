// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.inventory.container.qio;

import mekanism.common.content.qio.QIOFrequency;

import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

/** A menu showing the contents of one QIO frequency. */
public abstract class QIOItemViewerContainer extends AbstractContainerMenu {
    protected QIOItemViewerContainer(int containerId) {
        super(null, containerId);
    }

    public abstract @Nullable QIOFrequency getFrequency();
}
