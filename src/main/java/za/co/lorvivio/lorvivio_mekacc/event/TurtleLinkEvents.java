/*
 * Links a turtle's QIO upgrades to a Portable QIO Dashboard when a player shift right-clicks the
 * turtle block with the dashboard. onRightClickBlock filters on server side, sneaking and held
 * item, then finds the turtle through a reflective getAccess call. It then hands the held stack to
 * QIOAccess.linkFromDashboardStack for each side carrying a TurtleQIOUpgrade.
 */
package za.co.lorvivio.lorvivio_mekacc.event;

import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleSide;

import mekanism.common.registries.MekanismItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;
import za.co.lorvivio.lorvivio_mekacc.turtle.TurtleQIOUpgrade;

/**
 * Shift + right-click a turtle while holding a Portable QIO Dashboard to link
 * the turtle's QIO upgrades to that dashboard.
 */
public final class TurtleLinkEvents {

    private TurtleLinkEvents() {
    }

    /**
     * Subscribed but empty, so entity clicks never link anything.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        // Turtles are block entities; linking is handled in onRightClickBlock.
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Requiring ServerPlayer and ServerLevel makes linking run only on the logical server; the
        // client copy of the event falls through untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only intercept shift-clicks.
        if (!player.isShiftKeyDown()) {
            return;
        }
        ItemStack held = event.getItemStack();
        if (!held.is(MekanismItems.PORTABLE_QIO_DASHBOARD.get())) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return;
        }

        ITurtleAccess turtle = getTurtleAccess(be);
        if (turtle == null) {
            return;
        }

        boolean linked = false;
        // Every side is tried rather than stopping at the first success, so a turtle with two QIO
        // upgrades gets both linked.
        for (TurtleSide side : TurtleSide.values()) {
            if (turtle.getUpgrade(side) instanceof TurtleQIOUpgrade) {
                if (QIOAccess.linkFromDashboardStack(turtle, side, held)) {
                    linked = true;
                }
            }
        }
        // The event is cancelled only when at least one side linked. Otherwise it is left alone,
        // so normal block interaction still runs.
        if (linked) {
            player.displayClientMessage(Component.translatable("message.lorvivio_mekacc.linked_from_dashboard"), true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * A block without a public getAccess method throws NoSuchMethodException, which counts as a
     * ReflectiveOperationException and yields null. A result that is not an ITurtleAccess also
     * yields null.
     */
    private static ITurtleAccess getTurtleAccess(BlockEntity be) {
        try {
            Object access = be.getClass().getMethod("getAccess").invoke(be);
            if (access instanceof ITurtleAccess t) {
                return t;
            }
        } catch (ReflectiveOperationException ignored) {
            // Not a turtle block
        }
        return null;
    }
}
