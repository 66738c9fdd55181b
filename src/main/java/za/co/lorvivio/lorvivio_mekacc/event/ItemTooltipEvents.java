/*
 * Adds one extra tooltip line to Portable QIO Dashboard stacks. It is green when the flash-drive
 * flag component is true and dark gray otherwise.
 */
package za.co.lorvivio.lorvivio_mekacc.event;

import mekanism.common.registries.MekanismItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import za.co.lorvivio.lorvivio_mekacc.registry.ModDataComponents;

public final class ItemTooltipEvents {

    private ItemTooltipEvents() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (!event.getItemStack().is(MekanismItems.PORTABLE_QIO_DASHBOARD.get())) {
            return;
        }
        // Boolean.TRUE.equals treats a missing component (null) the same as false. A dashboard
        // that never had a drive installed therefore shows the no-flash line.
        if (Boolean.TRUE.equals(event.getItemStack().get(ModDataComponents.HAS_FLASH_DRIVE.get()))) {
            event.getToolTip().add(Component.translatable("item.lorvivio_mekacc.dashboard.has_flash").withStyle(ChatFormatting.GREEN));
        } else {
            event.getToolTip().add(Component.translatable("item.lorvivio_mekacc.dashboard.no_flash").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
