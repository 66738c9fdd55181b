// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.registries;

import mekanism.common.registration.MekanismHolder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class MekanismItems {
    /** Carries its QIO frequency in {@link MekanismDataComponents#QIO_FREQUENCY}. */
    public static final MekanismHolder.ItemHolder<Item> PORTABLE_QIO_DASHBOARD =
          new MekanismHolder.ItemHolder<>(BuiltInRegistries.ITEM, "mekanism:portable_qio_dashboard", new Item(new Item.Properties().stacksTo(1)));
    public static final MekanismHolder.ItemHolder<Item> CHARCOAL_BLOCK =
          new MekanismHolder.ItemHolder<>(BuiltInRegistries.ITEM, "mekanism:block_charcoal", new Item(new Item.Properties()));

    private MekanismItems() {
    }
}
