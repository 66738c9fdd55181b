// Host example: CC console commands (computers, turtles, pocket computers, their Lua, terminals and events).
package host;

import static host.Console.describe;
import static host.Console.fail;
import static host.Console.item;
import static host.Console.opts;
import static host.Console.pos;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.component.ComputerComponents;
import dan200.computercraft.api.pocket.IPocketUpgrade;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.api.upgrades.UpgradeBase;
import dan200.computercraft.api.upgrades.UpgradeData;
import dan200.computercraft.core.lua.LuaMachine;
import dan200.computercraft.shared.ModRegistry;
import dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity;
import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerContext;
import dan200.computercraft.shared.computer.inventory.ComputerMenuWithoutInventory;
import dan200.computercraft.shared.computer.terminal.NetworkedTerminal;
import dan200.computercraft.shared.network.container.ComputerContainerData;
import dan200.computercraft.shared.platform.PlatformHelper;
import dan200.computercraft.shared.pocket.core.PocketBrain;
import dan200.computercraft.shared.turtle.blocks.TurtleBlockEntity;
import dan200.computercraft.shared.turtle.core.TurtleBrain;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

final class ComputerCommands {
    static void register() {
        Console.register("computer", (h, a, out) -> {
            Block block = switch (a[1]) {
                case "normal" -> ModRegistry.Blocks.COMPUTER_NORMAL.get();
                case "advanced" -> ModRegistry.Blocks.COMPUTER_ADVANCED.get();
                case "command" -> ModRegistry.Blocks.COMPUTER_COMMAND.get();
                default -> fail("family must be normal, advanced or command");
            };
            start(h, a, block, null, a.length > 5 ? a[5] : null);
            out.println("computer " + a[0] + " " + a[1] + " at " + pos(a, 2).toShortString() + (a.length > 5 ? " in " + a[5] : ""));
        });
        Console.register("turtle", (h, a, out) -> {
            Block block = switch (a[1]) {
                case "normal" -> ModRegistry.Blocks.TURTLE_NORMAL.get();
                case "advanced" -> ModRegistry.Blocks.TURTLE_ADVANCED.get();
                default -> fail("family must be normal or advanced");
            };
            Direction facing = named(Direction.class, a[5]);
            if (facing.getStepY() != 0) fail("a turtle faces north, south, east or west");
            String owner = opts(a, 6).get("owner");
            start(h, a, block, be -> {
                TurtleBrain t = (TurtleBrain) ((TurtleBlockEntity) be).getAccess();
                t.setDirection(facing);
                if (owner != null) t.setOwningPlayer(h.player(owner).getGameProfile());
            }, null);
            out.println("turtle " + a[0] + " " + a[1] + " at " + pos(a, 2).toShortString() + " facing " + facing.getSerializedName()
                    + (owner != null ? " owned by " + owner : ""));
        });
        Console.register("equip", (h, a, out) -> {
            ITurtleAccess t = turtle(h, a[0]);
            TurtleSide side = named(TurtleSide.class, a[1]);
            String from = opts(a, 3).get("from");
            UpgradeData<ITurtleUpgrade> data = upgrade(h, ITurtleUpgrade.REGISTRY, a[2], from == null ? null : h.player(from).getMainHandItem(), false);
            t.setUpgrade(side, data);
            out.println("turtle " + a[0] + " " + a[1] + ": " + a[2] + " (" + describe(data.upgrade().getUpgradeItem(data.data())) + ")");
        });
        Console.register("slot", (h, a, out) -> {
            ITurtleAccess t = turtle(h, a[0]);
            int n = Integer.parseInt(a[1]), count = Integer.parseInt(a[3]);
            if (n < 1 || n > 16) fail("slot must be 1 to 16");
            t.getInventory().setItem(n - 1, count > 0 ? new ItemStack(item(a[2]), count) : ItemStack.EMPTY);
            out.println("turtle " + a[0] + " slot " + n + ": " + describe(t.getInventory().getItem(n - 1)));
        });
        Console.register("inv", (h, a, out) -> {
            ITurtleAccess t = turtle(h, a[0]);
            for (int i = 0; i < t.getInventory().getContainerSize(); i++) {
                if (!t.getInventory().getItem(i).isEmpty()) out.println("slot " + (i + 1) + ": " + describe(t.getInventory().getItem(i)));
            }
            for (TurtleSide side : TurtleSide.values()) {
                ITurtleUpgrade u = t.getUpgrade(side);
                if (u != null) out.println(side.name().toLowerCase(Locale.ROOT) + ": " + describe(u.getUpgradeItem(t.getUpgradeData(side))));
            }
            out.println("selected " + (t.getSelectedSlot() + 1) + ", fuel " + t.getFuelLevel() + ", facing "
                    + t.getDirection().getSerializedName() + " at " + t.getPosition().toShortString());
        });
        Console.register("move", (h, a, out) -> {
            ServerLevel level = h.level(a.length > 4 ? a[4] : null);
            if (!turtle(h, a[0]).teleportTo(level, pos(a, 1))) fail("turtle " + a[0] + " cannot move to " + pos(a, 1).toShortString());
            out.println("turtle " + a[0] + " at " + pos(a, 1).toShortString() + " in " + level.dimension().location());
        });
        Console.register("pocket", (h, a, out) -> {
            ServerPlayer p = h.player(a[1]);
            UpgradeData<IPocketUpgrade> data = a.length > 2 ? upgrade(h, IPocketUpgrade.REGISTRY, a[2], p.getOffhandItem(), true) : null;
            new PocketBrain(p, id(h, a[0]), ComputerFamily.ADVANCED, data).getComputer().turnOn();
            out.println("pocket " + a[0] + " held by " + a[1]
                    + (data != null ? " with " + a[2] + " (" + describe(data.upgrade().getUpgradeItem(data.data())) + ")" : ""));
        });
        Console.register("unequip", (h, a, out) -> {
            PocketBrain p = pocket(h, a[0]);
            UpgradeData<IPocketUpgrade> u = p.getUpgrade() != null ? p.getUpgrade() : fail("pocket " + a[0] + " has no upgrade");
            ItemStack item = u.upgrade().getUpgradeItem(u.data());
            p.setUpgrade(null);
            if (p.getEntity() instanceof Player holder) holder.getInventory().addItem(item.copy());
            out.println("pocket " + a[0] + " unequipped: " + describe(item));
        });
        Console.register("drop", (h, a, out) -> {
            PocketBrain p = pocket(h, a[0]);
            Entity from = p.getEntity();
            ItemEntity e = new ItemEntity(from.level(), from.getX(), from.getY(), from.getZ(), new ItemStack(item("computercraft:pocket_computer_advanced")));
            from.level().addFreshEntity(e);
            p.setHolder(e);
            out.println("pocket " + a[0] + " lies at " + e.blockPosition().toShortString());
        });
        Console.register("lua", (h, a, out) -> print(out, machine(h, a[0]).run(String.join(" ", List.of(a).subList(1, a.length))), true));
        Console.register("run", (h, a, out) -> {
            String line = String.join(" ", List.of(a).subList(1, a.length)).replace("\\", "\\\\").replace("\"", "\\\"");
            print(out, machine(h, a[0]).run("shell.run(\"" + line + "\")"), false);
        });
        Console.register("events", (h, a, out) -> {
            for (ServerComputer.QueuedEvent e : computer(h, a[0]).getQueuedEvents()) {
                List<String> words = new ArrayList<>(List.of(e.name()));
                for (Object o : e.args()) words.add(o instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(o));
                out.println(String.join(" ", words));
            }
        });
        Console.register("view", (h, a, out) -> {
            ServerComputer c = computer(h, a[1]);
            // As a right-click on the computer does: its terminal menu opens for the player.
            PlatformHelper.get().openMenu(h.player(a[0]), Component.literal("Computer"), (i, inv, p) ->
                    new ComputerMenuWithoutInventory(ModRegistry.Menus.COMPUTER.get(), i, inv, x -> true, c), new ComputerContainerData(c, ItemStack.EMPTY));
            out.println(a[0] + " views computer " + a[1]);
        });
        Console.register("terminal", (h, a, out) -> {
            NetworkedTerminal t = computer(h, a[0]).getTerminal();
            int last = t.getHeight() - 1;
            while (last >= 0 && t.getLine(last).isBlank()) last--;
            for (int y = 0; y <= last; y++) out.println(t.getLine(y).stripTrailing());
        });
    }

    /** Places the computer block as a player places a computer item with that id (set before the place event), turns it on. */
    private static void start(Host h, String[] a, Block block, Consumer<AbstractComputerBlockEntity> setup, String dim) {
        int id = id(h, a[0]);
        ServerLevel level = h.level(dim);
        level.setBlock(pos(a, 2), block.defaultBlockState(), Block.UPDATE_ALL);
        AbstractComputerBlockEntity be = (AbstractComputerBlockEntity) level.getBlockEntity(pos(a, 2));
        be.setComputerID(id);
        if (setup != null) setup.accept(be);
        // This stub's EntityPlaceEvent takes only the level and position, while NeoForge's takes a
        // block snapshot, the state placed against and the placing entity. Posting it after
        // setComputerID means handlers see the id already set.
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos(a, 2)));
        be.createServerComputer().turnOn();
    }

    private static ServerComputer find(Host h, String id) {
        for (ServerComputer c : ServerContext.get(h.server()).registry().getComputers()) if (c.getID() == Integer.parseInt(id)) return c;
        return null;
    }

    /** A new computer's id: a number no running computer has, taken off CC's id counter so no computer gets it later. */
    private static int id(Host h, String id) {
        int n = find(h, id) == null ? Integer.parseInt(id) : fail("computer " + id + " exists already");
        while (ComputerCraftAPI.createUniqueNumberedSaveDir(h.server(), "computer") < n) {
        }
        return n;
    }

    private static ServerComputer computer(Host h, String id) {
        ServerComputer c = find(h, id);
        return c != null ? c : fail("no computer " + id);
    }

    private static ITurtleAccess turtle(Host h, String id) {
        ITurtleAccess t = computer(h, id).getComponent(ComputerComponents.TURTLE);
        return t != null ? t : fail("computer " + id + " is not a turtle");
    }

    private static PocketBrain pocket(Host h, String id) {
        return computer(h, id).getComponent(ComputerComponents.POCKET) instanceof PocketBrain p ? p : fail("computer " + id + " is not a pocket computer");
    }

    private static LuaMachine machine(Host h, String id) {
        return computer(h, id).getMachine() instanceof LuaMachine m ? m : fail("computer " + id + " is off");
    }

    /**
     * The upgrade by id with its default data or with the data of the given item (a player's), which it then takes;
     * an unsuitable item is refused, or ignored when `optional`.
     */
    private static <T extends UpgradeBase> UpgradeData<T> upgrade(Host h, ResourceKey<Registry<T>> key, String id, ItemStack from, boolean optional) {
        Registry<T> upgrades = h.server().registryAccess().registryOrThrow(key);
        Holder.Reference<T> holder = upgrades.getHolder(ResourceLocation.parse(id)).orElseGet(() -> fail("no upgrade " + id));
        boolean suitable = from != null && holder.value().isItemSuitable(from);
        if (from != null && !suitable && !optional) fail("not an item for " + id + ": " + describe(from));
        if (!suitable) return UpgradeData.ofDefault(holder);
        UpgradeData<T> data = new UpgradeData<>(holder, holder.value().getUpgradeData(from));
        from.shrink(1);
        return data;
    }

    private static <E extends Enum<E>> E named(Class<E> type, String name) {
        for (E e : type.getEnumConstants()) if (e.name().equalsIgnoreCase(name)) return e;
        return fail("no " + type.getSimpleName() + " " + name);
    }

    private static void print(PrintWriter out, LuaMachine.Result r, boolean values) {
        out.print(r.printed());
        if (!r.printed().isEmpty() && !r.printed().endsWith("\n")) out.println();
        if (!r.ok()) out.println("error: " + r.error());
        else if (values && !r.values().isEmpty()) out.println(String.join("\t", r.values()));
    }
}
