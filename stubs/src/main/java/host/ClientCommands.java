// Host example: the in-process client (player, dashboard screens, screen events, images) and its console commands.
package host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import mekanism.client.gui.qio.GuiPortableQIODashboard;
import mekanism.client.gui.qio.GuiQIODashboard;
import mekanism.common.inventory.container.item.PortableQIODashboardContainer;
import mekanism.common.inventory.container.tile.QIODashboardContainer;
import mekanism.common.registries.MekanismItems;
import mekanism.common.tile.qio.TileEntityQIODashboard;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

final class ClientCommands {
    private static BufferedImage image;
    private static int mouseX = -1, mouseY = -1, nextMenuId = 1;
    /** The server side's menu for the open screen; a different menu there means the server opened another one. */
    private static AbstractContainerMenu serverMenu;

    static void register() {
        Console.register("screen", ClientCommands::screen);
        Console.register("render", ClientCommands::render);
        Console.register("mouse", ClientCommands::mouse);
        Console.register("screenshot", (h, a, out) -> {
            if (image == null) frame(current());
            ImageIO.write(image, "png", new File(a[0]));
            out.println("wrote " + a[0] + " (" + image.getWidth() + "x" + image.getHeight() + ")");
        });
    }

    /** Makes the server player the client's player (a LocalPlayer, payloads to and from it) and copies its hands. */
    static void connect(Host host, String name) {
        ServerPlayer sp = host.player(name);
        Minecraft mc = Minecraft.getInstance();
        if (PacketDistributor.connectedPlayer != sp || mc.player == null) {
            // In this stub, LocalPlayer is built from the server player's level and profile.
            // Minecraft's LocalPlayer is built from the Minecraft instance, a ClientLevel, a
            // client packet listener, stats and a recipe book.
            mc.player = new LocalPlayer(sp.level(), sp.getGameProfile());
            // PacketDistributor.connectedPlayer is a field of this stub that NeoForge's
            // PacketDistributor does not have. The check above uses it to skip rebuilding the
            // client player when that player is already connected.
            PacketDistributor.connectedPlayer = sp;
            host.clientPlayer = name;
        }
        for (InteractionHand hand : InteractionHand.values()) mc.player.setItemInHand(hand, sp.getItemInHand(hand).copy());
    }

    // screen wall X Y Z [PLAYER] | screen portable PLAYER [off]
    private static void screen(Host host, String[] a, PrintWriter out) {
        boolean wall = a[0].equals("wall");
        if (!wall && !a[0].equals("portable")) throw new IllegalArgumentException("usage: screen wall X Y Z [PLAYER] | screen portable PLAYER [off]");
        ServerPlayer sp = host.player(wall ? (a.length > 4 ? a[4] : host.clientPlayer) : a[1]);
        boolean off = !wall && a.length > 2 && a[2].equals("off");
        InteractionHand hand = off ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        TileEntityQIODashboard tile = wall && sp.level().getBlockEntity(Console.pos(a, 1)) instanceof TileEntityQIODashboard t ? t : null;
        if (wall && tile == null) throw new IllegalArgumentException("no QIO dashboard at " + Console.pos(a, 1).toShortString());
        if (!wall && !sp.getItemInHand(hand).is(MekanismItems.PORTABLE_QIO_DASHBOARD.get()))
            throw new IllegalArgumentException(a[1] + " holds no Portable QIO Dashboard in the " + (off ? "off" : "main") + " hand");
        connect(host, sp.getScoreboardName());
        Minecraft mc = Minecraft.getInstance();
        int id = nextMenuId++;
        // Each side has its own menu; the client's portable menu holds the client's copy of the stack.
        sp.containerMenu = wall ? new QIODashboardContainer(id, tile) : new PortableQIODashboardContainer(id, hand, sp.getItemInHand(hand));
        AbstractContainerScreen<?> screen = wall
                ? new GuiQIODashboard(new QIODashboardContainer(id, tile), mc.player.getInventory(), Component.literal("QIO Dashboard"))
                : new GuiPortableQIODashboard(new PortableQIODashboardContainer(id, hand, mc.player.getItemInHand(hand)),
                        mc.player.getInventory(), Component.literal("Portable QIO Dashboard"));
        serverMenu = sp.containerMenu;
        image = null;
        mc.setScreen(screen);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        out.println("opened " + screen.getClass().getSimpleName() + " for " + sp.getScoreboardName() + ", panel at "
                + screen.getGuiLeft() + "," + screen.getGuiTop() + " size " + screen.getXSize() + "x" + screen.getYSize());
    }

    // render [MX MY]: a frame, the server's answer to any payload it sent, then the frame that is shown
    private static void render(Host host, String[] a, PrintWriter out) {
        Screen s = current();
        if (a.length > 1) { mouseX = Integer.parseInt(a[0]); mouseY = Integer.parseInt(a[1]); }
        frame(s);
        host.server().runQueuedTasks();
        Set<String> drawn = frame(s);
        out.println(s.getClass().getSimpleName() + ", mouse at " + mouseX + "," + mouseY);
        if (drawn.isEmpty()) out.println("hooks drew nothing");
        drawn.forEach(d -> out.println("hooks drew " + d));
    }

    // mouse MX MY: a left click, then the server's answer to any payload it sent
    private static void mouse(Host host, String[] a, PrintWriter out) {
        Screen s = current();
        mouseX = Integer.parseInt(a[0]);
        mouseY = Integer.parseInt(a[1]);
        ServerPlayer sp = PacketDistributor.connectedPlayer;
        // Player.messages exists in this stub but not in Minecraft's Player. Its size before the
        // click lets Console.messages print only the messages that came after the click.
        int seen = sp.messages.size();
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, mouseX, mouseY, 0)).isCanceled())
            out.println("click taken by a hook (event cancelled)");
        else out.println("click " + (s.mouseClicked(mouseX, mouseY, 0) ? "handled" : "not handled") + " by the screen");
        host.server().runQueuedTasks();
        Console.messages(sp, seen, out);
        if (sp.containerMenu != serverMenu) {
            // The server opened another menu: the client leaves the dashboard screen for it.
            serverMenu = sp.containerMenu;
            Minecraft.getInstance().setScreen(null);
            out.println("server opened menu " + serverMenu.getClass().getSimpleName() + " (id " + serverMenu.containerId
                    + "); dashboard screen closed");
        }
    }

    private static Screen current() {
        Screen s = Minecraft.getInstance().screen;
        if (s == null) throw new IllegalStateException("no screen open (use: screen wall|portable ...)");
        return s;
    }

    /** Draws the screen, then posts Render.Post, recording what the hooks draw; keeps the image. */
    private static Set<String> frame(Screen s) {
        Minecraft mc = Minecraft.getInstance();
        // In this stub, GuiGraphics draws onto a BufferedImage, and Minecraft has public guiWidth
        // and guiHeight fields. In Minecraft, GuiGraphics takes the Minecraft instance and a
        // buffer source, and the window gives the scaled GUI size.
        Recorder g = new Recorder(new BufferedImage(mc.guiWidth, mc.guiHeight, BufferedImage.TYPE_INT_ARGB));
        s.render(g, mouseX, mouseY, 0);
        g.on = true;
        // This stub's ScreenEvent.Render.Post takes no partial tick, unlike NeoForge's, whose
        // constructor also takes one.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mouseX, mouseY));
        image = g.image;
        Set<String> out = new LinkedHashSet<>();
        g.drawn.forEach(d -> out.add(d.toString()));
        return out;
    }

    /** A GuiGraphics noting what is drawn while on (opaque fills in a row merged into boxes; the parts of a tooltip or item not listed). */
    private static final class Recorder extends GuiGraphics {
        final BufferedImage image;
        final List<Object> drawn = new ArrayList<>();
        boolean on;
        int inner;

        Recorder(BufferedImage image) {
            super(image);
            this.image = image;
        }

        @Override
        public void fill(int x1, int y1, int x2, int y2, int argb) {
            super.fill(x1, y1, x2, y2, argb);
            if (!on || inner > 0) return;
            if (argb >>> 24 != 0xFF) {
                drawn.add("shade at " + Math.min(x1, x2) + "," + Math.min(y1, y2) + " size " + Math.abs(x2 - x1) + "x" + Math.abs(y2 - y1)
                        + String.format(" colour %08X", argb));
                return;
            }
            Object last = drawn.isEmpty() ? null : drawn.get(drawn.size() - 1);
            Box b = last instanceof Box x ? x : new Box();
            if (b != last) drawn.add(b);
            b.x0 = Math.min(b.x0, Math.min(x1, x2));
            b.y0 = Math.min(b.y0, Math.min(y1, y2));
            b.x1 = Math.max(b.x1, Math.max(x1, x2));
            b.y1 = Math.max(b.y1, Math.max(y1, y2));
            b.colours.add(String.format("%08X", argb));
        }

        @Override
        public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
            if (on && inner == 0) drawn.add("text \"" + text + "\" at " + x + "," + y);
            return super.drawString(font, text, x, y, color, dropShadow);
        }

        @Override
        public void renderItem(ItemStack stack, int x, int y) {
            if (on && inner == 0) drawn.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + x + "," + y);
            inner++;
            super.renderItem(stack, x, y);
            inner--;
        }

        @Override
        public void renderTooltip(Font font, Component text, int mx, int my) {
            if (on && inner == 0) drawn.add("tooltip \"" + text.getString() + "\"");
            inner++;
            super.renderTooltip(font, text, mx, my);
            inner--;
        }
    }

    private static final class Box {
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
        final Set<String> colours = new LinkedHashSet<>();

        @Override
        public String toString() {
            return "box at " + x0 + "," + y0 + " size " + (x1 - x0) + "x" + (y1 - y0) + " colours " + String.join(" ", colours);
        }
    }
}
