// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.client.gui.qio;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.inventory.container.qio.QIOItemViewerContainer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Shows the frequency name, its usage and a 9x6 grid of the stored items with their counts. */
public abstract class GuiQIOItemViewer<C extends QIOItemViewerContainer> extends AbstractContainerScreen<C> {
    protected GuiQIOItemViewer(C menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageHeight = 146;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int x = leftPos + 8, y = topPos + 18;
        QIOFrequency f = menu.getFrequency();
        if (f == null) {
            g.drawString(font, "No frequency selected", x, y, 0x404040, false);
            return;
        }
        g.drawString(font, f.getName() + "  " + f.getTotalItemCount() + "/" + f.getTotalItemCountCapacity() + " items, "
              + f.getTotalItemTypes(true) + "/" + f.getTotalItemTypeCapacity() + " types", x, y, 0x404040, false);
        int[] slot = {0};
        f.forAllStored((stack, count) -> {
            int n = slot[0]++;
            // Only the first 54 stored types are drawn, with no scrolling or search, unlike
            // Mekanism's viewer, which scrolls through all of them.
            if (n >= 54) return;
            int sx = x + n % 9 * 18, sy = y + 12 + n / 9 * 18;
            g.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF8B8B8B);
            g.renderItem(stack, sx, sy);
            String c = count >= 1000 ? count / 1000 + "k" : Long.toString(count);
            g.drawString(font, c, sx + 17 - font.width(c), sy + 9, 0xFFFFFF, true);
        });
    }
}
