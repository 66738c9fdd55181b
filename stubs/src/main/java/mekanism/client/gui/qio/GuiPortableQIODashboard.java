// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.client.gui.qio;

import mekanism.common.inventory.container.item.PortableQIODashboardContainer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class GuiPortableQIODashboard extends GuiQIOItemViewer<PortableQIODashboardContainer> {
    public GuiPortableQIODashboard(PortableQIODashboardContainer menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
}
