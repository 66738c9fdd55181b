// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.client.gui.qio;

import mekanism.common.inventory.container.tile.QIODashboardContainer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class GuiQIODashboard extends GuiQIOItemViewer<QIODashboardContainer> {
    public GuiQIODashboard(QIODashboardContainer menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
