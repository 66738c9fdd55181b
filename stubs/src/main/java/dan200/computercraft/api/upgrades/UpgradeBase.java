// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.upgrades;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.ItemStack;

public interface UpgradeBase {
    UpgradeType<?> getType();

    ItemStack getCraftingItem();

    default boolean isItemSuitable(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(getCraftingItem(), stack);
    }

    default DataComponentPatch getUpgradeData(ItemStack stack) {
        return DataComponentPatch.builder().build();
    }

    default ItemStack getUpgradeItem(DataComponentPatch upgradeData) {
        ItemStack stack = getCraftingItem().copy();
        stack.applyComponentsAndValidate(upgradeData);
        return stack;
    }
}
