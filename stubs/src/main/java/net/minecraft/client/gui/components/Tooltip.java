// Stand-in for Minecraft (net.minecraft.client.gui.components): written from this mod's callers; not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
