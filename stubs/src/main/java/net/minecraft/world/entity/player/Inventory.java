// Stand-in for Minecraft (net.minecraft.world.entity.player): written from this mod's callers; not the real class.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar) and the off hand (slot 36). */
public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 36;
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        super(37);
        this.player = player;
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }
}
