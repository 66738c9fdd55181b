/*
 * Draws a 22x20 clickable widget showing a computer item icon. It is coloured by an availability
 * flag and given a tooltip from a translation key, both read from suppliers every frame. The wall
 * and portable factories bind these suppliers to the matching ClientTerminalStatus fields. They
 * also make a click send an OpenTerminalC2S request to the server for a dashboard position or a
 * hand.
 */
package za.co.lorvivio.lorvivio_mekacc.client;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import za.co.lorvivio.lorvivio_mekacc.network.payload.OpenTerminalC2S;

/**
 * 22x20 button that draws the CC:Tweaked computer item; dimmed/greyed when the
 * terminal is unavailable.
 */
public final class ComputerTerminalButton extends AbstractWidget {
    /**
     * Read on every render, so changes in the shared status show without rebuilding the widget.
     */
    private final BooleanSupplier available;
    private final Supplier<String> reasonKey;
    private final Runnable onClickServer;
    private final ItemStack icon;
    /**
     * Last key turned into a tooltip; it starts empty so the first non-null key always creates
     * one.
     */
    private String lastTipKey = "";

    public ComputerTerminalButton(int x, int y, BooleanSupplier available, Supplier<String> reasonKey,
            Runnable onClickServer) {
        super(x, y, 22, 20, Component.translatable("tooltip.lorvivio_mekacc.terminal.button"));
        this.available = available;
        this.reasonKey = reasonKey;
        this.onClickServer = onClickServer;
        this.icon = resolveIcon();
    }

    /**
     * Prefers the advanced computer, then the normal one. A missing id yields AIR, which counts as
     * absent, and EMPTY makes rendering draw a text label instead.
     */
    private static ItemStack resolveIcon() {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("computercraft", "computer_advanced"));
        if (item != null && item != Items.AIR) {
            return new ItemStack(item);
        }
        item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("computercraft", "computer_normal"));
        if (item != null && item != Items.AIR) {
            return new ItemStack(item);
        }
        return ItemStack.EMPTY;
    }

    public static ComputerTerminalButton wall(int x, int y, BlockPos dashboardPos) {
        return new ComputerTerminalButton(x, y,
                () -> ClientTerminalStatus.wallAvailable,
                () -> ClientTerminalStatus.wallReason,
                () -> PacketDistributor.sendToServer(OpenTerminalC2S.wall(dashboardPos)));
    }

    public static ComputerTerminalButton portable(int x, int y, InteractionHand hand) {
        return new ComputerTerminalButton(x, y,
                () -> ClientTerminalStatus.portableAvailable,
                () -> ClientTerminalStatus.portableReason,
                () -> PacketDistributor.sendToServer(OpenTerminalC2S.portable(hand)));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean ok = available.getAsBoolean();
        // Kept active even when unavailable, so clicks always reach onClickServer and the server
        // still gets the request.
        active = true;
        int bg = ok ? 0xFF3A3A3A : 0xFF2A2A2A;
        int border = ok ? 0xFF7AC7FF : 0xFF555555;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
        graphics.fill(getX(), getY(), getX() + 2, getY() + height, border);
        graphics.fill(getX(), getY(), getX() + width, getY() + 1, border);
        graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height, border);

        // The dark overlay covers the 16x16 item area drawn at the same offset, greying out the
        // icon.
        if (!icon.isEmpty()) {
            graphics.renderItem(icon, getX() + 3, getY() + 2);
            if (!ok) {
                graphics.fill(getX() + 3, getY() + 2, getX() + 19, getY() + 18, 0x99000000);
            }
        } else {
            graphics.drawString(Minecraft.getInstance().font, "PC", getX() + 4, getY() + 6, ok ? 0xFFFFFF : 0x888888, false);
        }

        // The tooltip is rebuilt only when the key differs from the last one, such as a change
        // from the checking key to another reason key; a null key keeps the old tooltip.
        String key = reasonKey.get();
        if (key != null && !key.equals(lastTipKey)) {
            lastTipKey = key;
            setTooltip(Tooltip.create(Component.translatable(key)));
        }
    }

    /**
     * Runs without checking availability.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        onClickServer.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
