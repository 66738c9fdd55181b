/*
 * Opens a computer or turtle terminal for a player from a distance, reached in three ways: from a
 * placed QIO dashboard next to a computer, from a held portable dashboard whose frequency maps to
 * a registered server endpoint, or by hopping between network endpoints by computer id. The wall
 * and portable paths first build a Status from the config switch and what is at hand. Each path
 * then loads the target chunk and binds the computer to a QIO frequency through
 * ComputerQioBinding. Every path ends in openComputerAt, which obtains the server computer and
 * opens the menu. A hop pushes its origin onto TerminalSession so that openReturn can pop it and
 * reopen the previous terminal.
 */
package za.co.lorvivio.lorvivio_mekacc.network;

import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.shared.ModRegistry;
import dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity;
import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.inventory.ComputerMenuWithoutInventory;
import dan200.computercraft.shared.network.container.ComputerContainerData;
import dan200.computercraft.shared.platform.PlatformHelper;
import dan200.computercraft.shared.turtle.blocks.TurtleBlockEntity;
import dan200.computercraft.shared.turtle.inventory.TurtleMenu;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.registries.MekanismItems;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;
import za.co.lorvivio.lorvivio_mekacc.registry.ModDataComponents;
import za.co.lorvivio.lorvivio_mekacc.util.AdvancedOnly;

public final class RemoteTerminalService {
    private RemoteTerminalService() {}

    /**
     * Result of a pre-open check: available is true only for ok(). reasonKey is a translation key
     * that openWall and openPortable show in the action bar when available is false.
     */
    public record Status(boolean available, String reasonKey) {
        public static Status ok() {
            return new Status(true, "tooltip.lorvivio_mekacc.terminal.open");
        }

        public static Status no(String reasonKey) {
            return new Status(false, reasonKey);
        }
    }

    /**
     * Checks only the config switch and whether any of the dashboard's six neighbours is a
     * computer. It does not read the dashboard's frequency, so a dashboard without one still
     * reports ok.
     */
    public static Status statusWall(ServerLevel level, BlockPos dashboardPos) {
        if (!Config.ENABLE_REMOTE_TERMINALS.get()) return Status.no("tooltip.lorvivio_mekacc.terminal.disabled");
        BlockPos computer = findAdjacentComputer(level, dashboardPos);
        if (computer == null) return Status.no("tooltip.lorvivio_mekacc.terminal.no_adjacent");
        return Status.ok();
    }

    /**
     * Checks in a fixed order, and the first failure decides the reason key: config, the held item
     * being a portable QIO dashboard, the flash-drive component being exactly Boolean.TRUE, a
     * frequency readable from the stack, and a server endpoint registered under that frequency's
     * identity key.
     */
    public static Status statusPortable(ServerPlayer player, InteractionHand hand) {
        if (!Config.ENABLE_REMOTE_TERMINALS.get()) return Status.no("tooltip.lorvivio_mekacc.terminal.disabled");
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(MekanismItems.PORTABLE_QIO_DASHBOARD.get())) return Status.no("tooltip.lorvivio_mekacc.terminal.not_dashboard");
        // A missing component gives null, which Boolean.TRUE.equals treats the same as false.
        if (!Boolean.TRUE.equals(stack.get(ModDataComponents.HAS_FLASH_DRIVE.get()))) return Status.no("tooltip.lorvivio_mekacc.terminal.no_flash");
        QIOFrequency freq = QIOAccess.frequencyFromDashboardStack(stack);
        if (freq == null) return Status.no("tooltip.lorvivio_mekacc.terminal.no_freq");
        String key = QIOAccess.frequencyIdentityKey(freq);
        QIOComputerNetwork.Endpoint ep = QIOComputerNetwork.findServer(key);
        if (ep == null) return Status.no("tooltip.lorvivio_mekacc.terminal.no_server");
        return Status.ok();
    }

    public static boolean openWall(ServerPlayer player, BlockPos dashboardPos) {
        // The cast fails only when the player is not in a ServerLevel; the method then returns
        // false without any message.
        if (!(player.level() instanceof ServerLevel level)) return false;
        Status st = statusWall(level, dashboardPos);
        if (!st.available()) {
            player.displayClientMessage(Component.translatable(st.reasonKey()), true);
            return false;
        }
        // If the block is not a QIO dashboard, freq stays null and the computer is still bound,
        // just with no frequency.
        BlockEntity dashBe = level.getBlockEntity(dashboardPos);
        QIOFrequency freq = null;
        if (dashBe instanceof TileEntityQIODashboard q) {
            freq = QIOAccess.frequencyFromDashboardTile(q);
            QIOComputerNetwork.tryRegisterEthernet(level, dashboardPos);
        }
        // The position is looked up again because Status does not carry it. If the computer has
        // gone since the check, the player sees the same no_adjacent message.
        BlockPos computer = findAdjacentComputer(level, dashboardPos);
        if (computer == null) {
            player.displayClientMessage(Component.translatable("tooltip.lorvivio_mekacc.terminal.no_adjacent"), true);
            return false;
        }
        // Binding happens before openComputerAt, which may turn the computer on.
        ComputerQioBinding.bindWall(level, computer, dashboardPos, freq);
        QIOComputerNetwork.tryRegisterEthernet(level, dashboardPos);
        return openComputerAt(player, level, computer, false);
    }

    /**
     * Opens the computer registered as server for the held dashboard's frequency, possibly in
     * another dimension.
     */
    public static boolean openPortable(ServerPlayer player, InteractionHand hand) {
        Status st = statusPortable(player, hand);
        if (!st.available()) {
            player.displayClientMessage(Component.translatable(st.reasonKey()), true);
            return false;
        }
        ItemStack stack = player.getItemInHand(hand);
        // The frequency is read again because Status carries no data; a null here returns false
        // with no message.
        QIOFrequency freq = QIOAccess.frequencyFromDashboardStack(stack);
        if (freq == null) return false;
        String key = QIOAccess.frequencyIdentityKey(freq);

        QIOComputerNetwork.Endpoint ep = QIOComputerNetwork.findServer(key);
        if (ep == null) {
            player.displayClientMessage(Component.translatable("tooltip.lorvivio_mekacc.terminal.no_server"), true);
            return false;
        }

        // If the endpoint's dimension is not available on this server, the call fails without a
        // message.
        ServerLevel targetLevel = player.server.getLevel(ep.dimension());
        if (targetLevel == null) return false;
        // Chunks are loaded for the computer, and later for any dashboard beside it, before their
        // block entities are read.
        QIOChunkLoader.ensureLoaded(targetLevel, ep.pos());

        TileEntityQIODashboard wall = QIOComputerNetwork.findAdjacentDashboard(targetLevel, ep.pos());
        if (wall != null) {
            QIOChunkLoader.ensureLoaded(targetLevel, wall.getBlockPos());
        }

        // The frequency is taken from the wall dashboard beside the server computer when there is
        // one, otherwise from the held stack. If isLiveFrequency rejects it, it is resolved again
        // from the identity key, so a stale stack frequency is swapped for the one its key now
        // names.
        QIOFrequency live = wall != null ? QIOAccess.frequencyFromDashboardTile(wall) : freq;
        if (!QIOAccess.isLiveFrequency(live)) {
            live = QIOAccess.resolveFromIdentityKey(key);
        }

        // With a dashboard present, the computer is bound as a wall terminal. Without one, it is
        // bound both by computer id and by its level position.
        if (wall != null) {
            ComputerQioBinding.bindWall(targetLevel, ep.pos(), wall.getBlockPos(), live);
            QIOComputerNetwork.tryRegisterEthernet(targetLevel, wall.getBlockPos());
        } else {
            ComputerQioBinding.bindByComputerId(ep.computerId(), ep.pos(), live);
            ComputerQioBinding.bindFrequency(targetLevel, ep.pos(), ep.computerId(), live);
        }
        // Only this portable path calls trackBlock; openWall does not.
        QIOChunkLoader.trackBlock(targetLevel, ep.pos());

        return openComputerAt(player, targetLevel, ep.pos(), false);
    }

    /**
     * Scans the neighbours in Direction.values() order (down, up, north, south, west, east) and
     * returns the first block that isComputerBlockEntity accepts. When two computers touch the
     * dashboard, the one earlier in that order wins. Returns null if there is none.
     */
    @Nullable
    public static BlockPos findAdjacentComputer(ServerLevel level, BlockPos dashboardPos) {
        for (Direction d : Direction.values()) {
            BlockPos n = dashboardPos.relative(d);
            if (AdvancedOnly.isComputerBlockEntity(level.getBlockEntity(n))) return n;
        }
        return null;
    }

    /**
     * Hops a player to an endpoint found by target computer id and frequency key. Each failure
     * ends with an action-bar message or silently, and returns false. The outer catch turns any
     * Throwable into a message naming the exception class.
     */
    public static boolean openEndpoint(ServerPlayer player, String frequencyKey, int targetComputerId, int fromComputerId, ServerLevel fromLevel, BlockPos fromPos) {
        try {
            if (player == null) return false;
            if (!Config.ENABLE_REMOTE_TERMINALS.get()) {
                player.displayClientMessage(Component.translatable("tooltip.lorvivio_mekacc.terminal.disabled"), true);
                return false;
            }
            QIOComputerNetwork.Endpoint ep = QIOComputerNetwork.find(targetComputerId, frequencyKey);
            if (ep == null) {
                player.displayClientMessage(Component.literal("Endpoint not found: " + targetComputerId), true);
                return false;
            }

            ServerLevel targetLevel = player.server.getLevel(ep.dimension());
            if (targetLevel == null) {
                player.displayClientMessage(Component.literal("Target dimension unavailable."), true);
                return false;
            }
            QIOChunkLoader.ensureLoaded(targetLevel, ep.pos());

            // The origin is pushed onto the player's return stack before the target opens. The
            // push is skipped when fromLevel or fromPos is null, and a failing push is swallowed
            // so the hop still goes ahead.
            try {
                if (fromLevel != null && fromPos != null) {
                    TerminalSession.push(player, fromLevel, fromPos, fromComputerId, "Previous");
                }
            } catch (Throwable ignored) {}

            // The frequency is resolved from the key string rather than taken from the endpoint.
            // If it resolves to null, null is what gets bound.
            QIOFrequency freq = QIOAccess.resolveFromIdentityKey(frequencyKey);

            // If the target is a TURTLE still placed in the world, route into the normal turtle GUI.
            if (ep.type() == QIOComputerNetwork.Type.TURTLE && ep.turtleRef() instanceof ITurtleAccess turtle) {
                // A turtle can move, so its current level and position come from the turtle access
                // rather than the stored endpoint. If its level is not a ServerLevel, the code
                // falls through to the stored position.
                BlockPos tpos = turtle.getPosition();
                if (turtle.getLevel() instanceof ServerLevel tl) {
                    QIOChunkLoader.ensureLoaded(tl, tpos);
                    ComputerQioBinding.bindFrequency(tl, tpos, ep.computerId(), freq);
                    return openComputerAt(player, tl, tpos, true);
                }
            }

            // Computers, and turtles not reachable through their access, are bound at the
            // endpoint's stored position.
            ComputerQioBinding.bindFrequency(targetLevel, ep.pos(), ep.computerId(), freq);

            TileEntityQIODashboard wall = QIOComputerNetwork.findAdjacentDashboard(targetLevel, ep.pos());
            // A dashboard beside the target also binds it as a wall terminal, using the
            // dashboard's own frequency and falling back to the resolved one.
            if (wall != null) {
                QIOFrequency wallFreq = QIOAccess.frequencyFromDashboardTile(wall);
                ComputerQioBinding.bindWall(targetLevel, ep.pos(), wall.getBlockPos(), wallFreq != null ? wallFreq : freq);
            }

            return openComputerAt(player, targetLevel, ep.pos(), true);
        } catch (Throwable t) {
            try {
                player.displayClientMessage(Component.literal("Failed to open remote terminal: " + t.getClass().getSimpleName() + (t.getMessage() != null ? (": " + t.getMessage()) : "")), true);
            } catch (Throwable ignored) {}
            return false;
        }
    }

    /**
     * Pops the newest saved frame and reopens the computer at that position. The frame is removed
     * before opening, so a failed reopen has already used it up. Passing fromHop false skips the
     * "qio back" hint.
     */
    public static boolean openReturn(ServerPlayer player) {
        try {
            TerminalSessionFrame frame = TerminalSession.pop(player);
            if (frame == null) {
                player.displayClientMessage(Component.literal("No previous terminal to return to."), true);
                return false;
            }
            ServerLevel level = player.server.getLevel(frame.dimension());
            // If the saved dimension is not available, the return ends silently.
            if (level == null) return false;
            QIOChunkLoader.ensureLoaded(level, frame.pos());
            return openComputerAt(player, level, frame.pos(), false);
        } catch (Throwable t) {
            try {
                player.displayClientMessage(Component.literal("Failed to return: " + t.getClass().getSimpleName()), true);
            } catch (Throwable ignored) {}
            return false;
        }
    }

    /**
     * Shared final step of every open path: load the chunk, check the block entity is a computer
     * whose family accepts the player, obtain and turn on the server computer, then open either a
     * turtle menu or a plain computer menu, sending containerData to the client. fromHop only adds
     * the "qio back" hint. Any Throwable becomes a message and false.
     */
    public static boolean openComputerAt(ServerPlayer player, ServerLevel level, BlockPos pos, boolean fromHop) {
        try {
            if (player == null || level == null || pos == null) return false;
            QIOChunkLoader.ensureLoaded(level, pos);
            var be = level.getBlockEntity(pos);
            if (!(be instanceof AbstractComputerBlockEntity computer)) {
                player.displayClientMessage(Component.literal("No computer/turtle at target (chunk may still be loading)."), true);
                return false;
            }

            // Refuse players the computer family does not allow to use it.
            boolean usable;
            try {
                // An exception from checkUsable counts as not usable, so the player is refused
                // rather than let in.
                usable = computer.getFamily().checkUsable(player);
            } catch (Throwable ignored) {
                usable = false;
            }
            if (!usable) {
                player.displayClientMessage(Component.translatable("tooltip.lorvivio_mekacc.terminal.not_usable"), true);
                return false;
            }

            // createServerComputer can return null. The player is then asked to try again instead
            // of being shown a menu with no computer behind it.
            var serverComputer = computer.createServerComputer();
            if (serverComputer == null) {
                player.displayClientMessage(Component.literal("Computer not ready (busy or off). Try again."), true);
                return false;
            }

            // A failed turnOn is ignored, and the menu still opens.
            try { serverComputer.turnOn(); } catch (Throwable ignored) {}

            // Whatever menu the player has open is closed first so the new one replaces it.
            player.closeContainer();
            var containerData = new ComputerContainerData(serverComputer, ItemStack.EMPTY);

            // Turtles get a turtle menu. If building it fails, createRemoteTurtleMenu returns the
            // plain computer menu instead, so openMenu always receives a menu.
            if (computer instanceof TurtleBlockEntity turtleBe) {
                PlatformHelper.get().openMenu(
                        player,
                        computer.getDisplayName(),
                        (i, inventory, p) -> createRemoteTurtleMenu(i, inventory, turtleBe, serverComputer),
                        containerData
                );
                if (fromHop) player.displayClientMessage(Component.literal("Remote turtle UI. Type: qio back"), true);
                return true;
            }

            // The predicate ignored -> true accepts every player on every check.
            PlatformHelper.get().openMenu(
                    player,
                    computer.getDisplayName(),
                    (i, inventory, p) -> new ComputerMenuWithoutInventory(ModRegistry.Menus.COMPUTER.get(), i, inventory, ignored -> true, serverComputer),
                    containerData
            );

            if (fromHop) player.displayClientMessage(Component.literal("Remote terminal open. Type: qio back"), true);
            return true;
        } catch (Throwable t) {
            try {
                String msg = t.getMessage();
                player.displayClientMessage(Component.literal("Failed to open terminal: " + t.getClass().getSimpleName() + (msg != null && !msg.isBlank() ? (": " + msg) : "")), true);
            } catch (Throwable ignored) {}
            return false;
        }
    }



    /**
     * Builds a TurtleMenu through its non-public nine-argument constructor so it can receive the
     * ServerComputer directly. The upgrade container class is also loaded by name and its
     * constructor made accessible. Any Throwable along the way, such as a missing class, a changed
     * signature or refused access, yields the plain computer menu. The turtle still gets a
     * terminal, just without inventory slots.
     */
    private static AbstractContainerMenu createRemoteTurtleMenu(int syncId,
                                                                net.minecraft.world.entity.player.Inventory playerInv,
                                                                TurtleBlockEntity turtle,
                                                                ServerComputer serverComputer) {
        try {
            ITurtleAccess access = turtle.getAccess();
            ComputerFamily family = serverComputer.getFamily();

            // Upgrade container is not accessible directly - instantiate by reflection.
            Class<?> upgradeContainerClass = Class.forName("dan200.computercraft.shared.turtle.inventory.UpgradeContainer");
            java.lang.reflect.Constructor<?> upgradeCtor = upgradeContainerClass.getDeclaredConstructor(ITurtleAccess.class);
            upgradeCtor.setAccessible(true);
            Container upgradeContainer = (Container) upgradeCtor.newInstance(access);

            // ContainerData for selected slot.
            ContainerData selectedSlotData = new ContainerData() {
                // The selected-slot data ignores index, since getCount is 1. Every read and write
                // goes straight to the turtle's live selected slot.
                @Override public int get(int index) { return access.getSelectedSlot(); }
                @Override public void set(int index, int value) { access.setSelectedSlot(value); }
                @Override public int getCount() { return 1; }
            };

            // Call TurtleMenu's 9-arg constructor by reflection, passing the server computer directly.
            java.lang.reflect.Constructor<TurtleMenu> menuCtor = TurtleMenu.class.getDeclaredConstructor(
                    int.class,
                    java.util.function.Predicate.class,
                    ComputerFamily.class,
                    ServerComputer.class,
                    ComputerContainerData.class,
                    net.minecraft.world.entity.player.Inventory.class,
                    Container.class,
                    Container.class,
                    ContainerData.class
            );
            menuCtor.setAccessible(true);

            // Arguments follow the declared parameter order: sync id, an always-true predicate,
            // family, server computer, null container data, player inventory, turtle inventory,
            // upgrade container, selected slot.
            return menuCtor.newInstance(
                    syncId,
                    (java.util.function.Predicate<net.minecraft.world.entity.player.Player>) (p) -> true,
                    family,
                    serverComputer,
                    null,
                    playerInv,
                    access.getInventory(),
                    upgradeContainer,
                    selectedSlotData
            );
        } catch (Throwable t) {
            return new ComputerMenuWithoutInventory(ModRegistry.Menus.COMPUTER.get(), syncId, playerInv, ignored -> true, serverComputer);
        }
    }

    @Nullable
    public static ServerPlayer findViewingPlayer(int computerId) {
        // Without a server handle no player can be found.
        return null;
    }

    /**
     * The first player whose open computer menu shows this computer id, or null: a player viewing
     * another computer is never taken for this one's viewer.
     */
    @Nullable
    public static ServerPlayer findViewingPlayer(MinecraftServer server, int computerId) {
        // Every online player is checked. A menu whose getComputer throws is skipped rather than
        // ending the search.
        if (server == null) return null;
        // Prefer a player explicitly viewing this computer id.
        for (var player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof dan200.computercraft.shared.computer.inventory.AbstractComputerMenu menu) {
                try {
                    var sc = menu.getComputer();
                    if (sc != null && sc.getID() == computerId) return player;
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }

}
