/*
 * An item that installs a flash drive onto a Portable QIO Dashboard. It must be used from the main
 * hand with the dashboard in the offhand. It marks the dashboard as having a flash drive, gives it
 * a fresh random UUID and uses up one drive. use checks the hand, then the offhand item, then the
 * existing flag, and fails at the first problem with a status message. State changes, the sound
 * and messages happen only on the server.
 */
package za.co.lorvivio.lorvivio_mekacc.item;

import java.util.List;
import java.util.UUID;

import mekanism.common.registries.MekanismItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

import za.co.lorvivio.lorvivio_mekacc.registry.ModDataComponents;

/**
 * Main hand: offhand must be a Portable QIO Dashboard.
 * Installs one QIO computer instance onto that dashboard and consumes the drive.
 */
public class QIOComputerFlashDriveItem extends Item {

    public QIOComputerFlashDriveItem(Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack drive = player.getItemInHand(hand);
        // Offhand use is refused because the offhand slot is where the dashboard has to sit.
        if (hand != InteractionHand.MAIN_HAND) {
            // Messages are sent only on the server, but both sides return fail so the result
            // agrees.
            if (!level.isClientSide) {
                player.displayClientMessage(
                    Component.translatable("item.lorvivio_mekacc.qio_computer_flash_drive.use_main_hand").withStyle(ChatFormatting.RED),
                    true
                );
            }
            return InteractionResultHolder.fail(drive);
        }
        ItemStack dashboard = player.getOffhandItem();
        if (!dashboard.is(MekanismItems.PORTABLE_QIO_DASHBOARD.get())) {
            if (!level.isClientSide) {
                player.displayClientMessage(
                    Component.translatable("item.lorvivio_mekacc.qio_computer_flash_drive.need_offhand").withStyle(ChatFormatting.YELLOW),
                    true
                );
            }
            return InteractionResultHolder.fail(drive);
        }
        // A dashboard that already holds a drive is refused, so its FLASH_DRIVE_ID is not replaced
        // and the drive in hand is kept.
        if (Boolean.TRUE.equals(dashboard.get(ModDataComponents.HAS_FLASH_DRIVE.get()))) {
            if (!level.isClientSide) {
                player.displayClientMessage(
                    Component.translatable("item.lorvivio_mekacc.qio_computer_flash_drive.already").withStyle(ChatFormatting.GRAY),
                    true
                );
            }
            return InteractionResultHolder.fail(drive);
        }

        if (!level.isClientSide) {
            // Only the offhand stack is changed. The flag and ID are set together, so a dashboard
            // flagged through this path always carries an ID.
            dashboard.set(ModDataComponents.HAS_FLASH_DRIVE.get(), true);
            dashboard.set(ModDataComponents.FLASH_DRIVE_ID.get(), UUID.randomUUID());
            // shrink(1) takes one drive from the main-hand stack; a stack of five leaves four.
            drive.shrink(1);
            level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.4f, 1.6f);
            player.displayClientMessage(
                Component.translatable("item.lorvivio_mekacc.qio_computer_flash_drive.installed").withStyle(ChatFormatting.GREEN),
                true
            );
        }
        // sidedSuccess gives SUCCESS on the client, which plays the arm swing, and CONSUME on the
        // server.
        return InteractionResultHolder.sidedSuccess(drive, level.isClientSide);
    }

    @Override
    public void appendHoverText(
        @NotNull ItemStack stack,
        Item.@NotNull TooltipContext context,
        @NotNull List<Component> tooltip,
        @NotNull TooltipFlag flag
    ) {
        // Three fixed translated lines, whatever the stack holds.
        tooltip.add(Component.translatable("item.lorvivio_mekacc.qio_computer_flash_drive.tooltip").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.lorvivio_mekacc.qio_computer_flash_drive.tooltip2").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.lorvivio_mekacc.qio_computer_flash_drive.tooltip3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
