// Stand-in for Minecraft (net.minecraft.client.gui.narration): written from this mod's callers; not the real class.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Collects what the screen reader would say for a widget. */
public interface NarrationElementOutput {
    void add(Component text);
}
