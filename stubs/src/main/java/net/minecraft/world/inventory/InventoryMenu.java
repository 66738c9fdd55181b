// Stand-in for Minecraft (net.minecraft.world.inventory): written from this mod's callers; not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The menu a player has when nothing else is open: their own inventory. */
public class InventoryMenu extends AbstractContainerMenu {
    public final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        this.inventory = inventory;
    }
}
