// Stand-in for Minecraft (net.minecraft.client.gui): written from this mod's callers; not the real class.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Paints GUI elements into an image (one image pixel per GUI pixel). */
public class GuiGraphics {
    private final Graphics2D g;

    public GuiGraphics(BufferedImage image) {
        this.g = image.createGraphics();
    }

    /** Fills the rectangle between the corners (either order), blending by the colour's alpha. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A colour without alpha bits is drawn opaque. Returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        g.setFont(font.awt);
        if (dropShadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
        return x + font.width(text);
    }

    /** A 16x16 box in a colour taken from the item id, with the id's first letter. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        fill(x, y, x + 16, y + 16, 0xFF000000);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | id.hashCode() & 0xFFFFFF);
        String path = id.substring(id.indexOf(':') + 1);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 10));
        g.setColor(Color.WHITE);
        g.drawString(path.isEmpty() ? "?" : path.substring(0, 1).toUpperCase(), x + 4, y + 12);
    }

    /** A dark box with a purple border, just right of and above the mouse. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String s = text.getString();
        int x = mouseX + 12, y = mouseY - 12, w = font.width(s);
        fill(x - 4, y - 4, x + w + 4, y + font.lineHeight + 3, 0xF0100010);
        fill(x - 3, y - 3, x + w + 3, y - 2, 0x505000FF);
        fill(x - 3, y + font.lineHeight + 1, x + w + 3, y + font.lineHeight + 2, 0x505000FF);
        drawString(font, s, x, y, 0xFFFFFF, true);
    }
}
