// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.item;

import net.minecraft.world.item.Item;

public class ItemTurbineBlade extends Item {
    public ItemTurbineBlade(Properties properties) { super(properties); }
}
