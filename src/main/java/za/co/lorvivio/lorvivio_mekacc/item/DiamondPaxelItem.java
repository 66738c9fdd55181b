package za.co.lorvivio.lorvivio_mekacc.item;

import net.minecraft.world.item.Item;

/**
 * The diamond paxel: the crafting item of the paxel turtle upgrade, which digs what a pickaxe,
 * axe or shovel would.
 */
public class DiamondPaxelItem extends Item {

    public DiamondPaxelItem(Properties properties) {
        super(properties);
    }
}
