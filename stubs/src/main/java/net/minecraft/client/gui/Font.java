// Stand-in for Minecraft (net.minecraft.client.gui): written from this mod's callers; not the real class.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

/** The GUI text font: an 8 px sans-serif AWT font. */
public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontRenderContext context = new FontRenderContext(null, false, false);

    public int width(String text) {
        return (int) Math.ceil(awt.getStringBounds(text, context).getWidth());
    }
}
