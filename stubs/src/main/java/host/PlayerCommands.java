// Host example: player console commands (join, hold, use, right-click, tooltip, menu).
package host;

import static host.Console.describe;
import static host.Console.frequency;
import static host.Console.item;
import static host.Console.messages;
import static host.Console.opts;
import static host.Console.pos;

import dan200.computercraft.shared.computer.inventory.AbstractComputerMenu;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import mekanism.common.attachments.FrequencyAware;
import mekanism.common.registries.MekanismDataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import za.co.lorvivio.lorvivio_mekacc.registry.ModDataComponents;

final class PlayerCommands {
    static void register() {
        Console.register("player", (h, a, out) -> {
            boolean op = a.length > 1 && a[1].equals("op");
            h.addPlayer(a[0], op);
            out.println("player " + a[0] + " joined" + (op ? " as operator" : ""));
        });
        Console.register("hold", (h, a, out) -> {
            ServerPlayer p = h.player(a[0]);
            Map<String, String> o = opts(a, 3);
            ItemStack s = new ItemStack(item(a[2]), o.keySet().stream().filter(k -> k.matches("\\d+")).mapToInt(Integer::parseInt).findFirst().orElse(1));
            if (o.containsKey("flash")) {
                s.set(ModDataComponents.HAS_FLASH_DRIVE.get(), true);
                s.set(ModDataComponents.FLASH_DRIVE_ID.get(), UUID.randomUUID());
            }
            if (o.containsKey("freq")) s.set(MekanismDataComponents.QIO_FREQUENCY.get(), new FrequencyAware<>(frequency(h, o.get("freq"))));
            p.setItemInHand(hand(a, 1), s);
            out.println(a[0] + " holds " + describe(s) + " in " + a[1] + " hand");
        });
        Console.register("use", (h, a, out) -> {
            ServerPlayer p = h.player(a[0]);
            InteractionHand hand = hand(a, 1);
            int seen = p.messages.size();
            // The item's use method is called directly, without the
            // PlayerInteractEvent.RightClickItem that a NeoForge server fires first and lets
            // listeners cancel.
            var result = p.getItemInHand(hand).getItem().use(p.level(), p, hand);
            p.setItemInHand(hand, result.getObject());
            out.println("result: " + result.getResult());
            messages(p, seen, out);
            out.println("main: " + describe(p.getMainHandItem()));
            out.println("off: " + describe(p.getOffhandItem()));
        });
        Console.register("click", (h, a, out) -> {
            ServerPlayer p = h.player(a[0]);
            int seen = p.messages.size();
            p.setShiftKeyDown(a.length > 4 && a[4].equals("shift"));
            // Only the event is posted; unlike the game, nothing goes on to use the block or item
            // when no listener cancels it.
            var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos(a, 1)));
            p.setShiftKeyDown(false);
            out.println(event.isCanceled() ? "cancelled: " + event.getCancellationResult() : "not cancelled");
            messages(p, seen, out);
        });
        Console.register("tooltip", (h, a, out) -> {
            ItemStack s = h.player(a[0]).getItemInHand(hand(a, 1));
            List<Component> lines = new ArrayList<>();
            s.getItem().appendHoverText(s, Item.TooltipContext.of(h.server().registryAccess()), lines, TooltipFlag.NORMAL);
            NeoForge.EVENT_BUS.post(new ItemTooltipEvent(s, lines));
            lines.forEach(l -> out.println(l.getString()));
        });
        Console.register("menu", (h, a, out) -> {
            ServerPlayer p = h.player(a[0]);
            out.println(p.containerMenu == p.inventoryMenu ? "inventory" : p.containerMenu.getClass().getSimpleName() + " #" + p.containerMenu.containerId
                    + (p.containerMenu instanceof AbstractComputerMenu m ? " of computer " + m.getComputer().getID() : ""));
        });
    }

    private static InteractionHand hand(String[] a, int i) {
        return i >= a.length || a[i].equals("main") ? InteractionHand.MAIN_HAND
                : a[i].equals("off") ? InteractionHand.OFF_HAND : Console.fail("hand must be main or off, not " + a[i]);
    }
}
