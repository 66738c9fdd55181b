// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.registries;

import mekanism.common.registration.MekanismHolder;
import mekanism.generators.common.item.ItemTurbineBlade;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class GeneratorsItems {
    public static final MekanismHolder.ItemHolder<ItemTurbineBlade> TURBINE_BLADE = new MekanismHolder.ItemHolder<>(
          BuiltInRegistries.ITEM, "mekanismgenerators:turbine_blade", new ItemTurbineBlade(new Item.Properties()));

    private GeneratorsItems() {
    }
}
