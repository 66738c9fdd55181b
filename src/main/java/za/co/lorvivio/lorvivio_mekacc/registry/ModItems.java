/*
 * Registers the mod's two items through one deferred items register: the QIO computer flash drive,
 * which stacks to 16, and the diamond paxel with default properties.
 */
package za.co.lorvivio.lorvivio_mekacc.registry;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import za.co.lorvivio.lorvivio_mekacc.item.DiamondPaxelItem;
import za.co.lorvivio.lorvivio_mekacc.item.QIOComputerFlashDriveItem;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("lorvivio_mekacc");

    /**
     * Built lazily by the supplier, so the item exists only once the register fires.
     */
    public static final DeferredItem<QIOComputerFlashDriveItem> QIO_COMPUTER_FLASH_DRIVE =
            ITEMS.register("qio_computer_flash_drive", () -> new QIOComputerFlashDriveItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<DiamondPaxelItem> DIAMOND_PAXEL =
            ITEMS.register("diamond_paxel", () -> new DiamondPaxelItem(new Item.Properties()));

    private ModItems() {
    }
}
