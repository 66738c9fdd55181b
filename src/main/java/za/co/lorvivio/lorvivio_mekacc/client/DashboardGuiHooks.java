/*
 * Draws a small side tab beside Mekanism's QIO dashboard screens, for either the wall block or the
 * portable item, and asks the server to open a terminal for that dashboard when the tab is
 * clicked. Screen init and render events call bindScreen, which recognises the dashboard by screen
 * or menu class and records the mode, wall position or holding hand in static fields that every
 * handler shares. Each render places the tab, sends one status request per binding, and colours
 * the tab and tooltip from ClientTerminalStatus. A left click inside the tab is cancelled and
 * turned into an OpenTerminalC2S packet, and any other screen clears the binding.
 */
package za.co.lorvivio.lorvivio_mekacc.client;

import mekanism.common.inventory.container.item.PortableQIODashboardContainer;
import mekanism.common.inventory.container.tile.QIODashboardContainer;
import mekanism.common.registries.MekanismItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.lorvivio.lorvivio_mekacc.network.payload.OpenTerminalC2S;
import za.co.lorvivio.lorvivio_mekacc.network.payload.RequestTerminalStatusC2S;
import za.co.lorvivio.lorvivio_mekacc.registry.ModDataComponents;

public final class DashboardGuiHooks {

  private static final Logger LOGGER = LoggerFactory.getLogger(DashboardGuiHooks.class);

  private static final int TAB_W = 26;
  private static final int TAB_H = 18;
  /**
   * The negative offset puts the tab entirely left of the GUI, with its right side touching the
   * GUI edge; for example, a guiLeft of 100 gives btnX 74.
   */
  private static final int TAB_REL_X = -TAB_W;
  private static final int TAB_REL_Y = 86;

  /**
   * 0 means nothing is bound, 1 means a wall dashboard at wallPos, and 2 means a portable
   * dashboard held in portableHand. Every handler branches on this value.
   */
  private static int mode = 0;
  private static BlockPos wallPos = null;
  private static InteractionHand portableHand = InteractionHand.MAIN_HAND;
  private static boolean flashInstalled = false;
  /**
   * Set once the status request for the current binding has gone out. clear, a change of wall, or
   * a screen init resets it, and the next render then sends a fresh request.
   */
  private static boolean statusRequested = false;

  private static int btnX = 0;
  private static int btnY = 0;
  /**
   * The icon is looked up on the first render and then cached. If neither computer item is
   * registered it stays empty, and the lookup is retried every frame.
   */
  private static ItemStack icon = ItemStack.EMPTY;

  private DashboardGuiHooks() {
  }

  @SubscribeEvent
  public static void onScreenInit(ScreenEvent.Init.Post event) {
    // Init passes true so that reopening the same dashboard resets statusRequested and fetches
    // fresh status.
    bindScreen(event.getScreen(), true);
  }

  @SubscribeEvent
  public static void onScreenRender(ScreenEvent.Render.Post event) {
    Screen s = event.getScreen();
    // Binding is checked again every frame, and this also clears the stored state as soon as a
    // non-dashboard screen renders.
    if (!bindScreen(s, false)) {
      return;
    }
    if (!(s instanceof AbstractContainerScreen<?> acs)) {
      return;
    }

    // The position is recomputed every frame because guiLeft and guiTop change when the window is
    // resized.
    recomputeBtnPos(acs);

    if (!statusRequested) {
      statusRequested = true;
      requestStatus();
    }

    if (icon.isEmpty()) {
      icon = resolveIcon();
    }

    boolean ok = isEnabled();
    GuiGraphics g = event.getGuiGraphics();
    // An available terminal gets a blue-grey plate with a blue edge; an unavailable one is drawn
    // in flat greys.
    int plate = ok ? 0xFF3A4550 : 0xFF2A2A2A;
    int edge = ok ? 0xFF5A9FD4 : 0xFF555555;

    g.fill(btnX, btnY, btnX + TAB_W, btnY + TAB_H, plate);
    g.fill(btnX, btnY, btnX + 1, btnY + TAB_H, edge);
    g.fill(btnX, btnY, btnX + TAB_W, btnY + 1, edge);
    g.fill(btnX, btnY + TAB_H - 1, btnX + TAB_W, btnY + TAB_H, edge);
    // A darker column along the right side, where the tab meets the GUI.
    g.fill(btnX + TAB_W - 1, btnY + 1, btnX + TAB_W, btnY + TAB_H - 1, 0xFF2A3038);

    if (!icon.isEmpty()) {
      g.renderItem(icon, btnX + 5, btnY + 1);
      if (!ok) {
        // Covers the 16x16 item with translucent black to dim it while the terminal is
        // unavailable.
        g.fill(btnX + 5, btnY + 1, btnX + 21, btnY + 17, 0x88000000);
      }
    } else {
      // Text fallback used when no computer item could be resolved.
      g.drawString(Minecraft.getInstance().font, "PC", btnX + 6, btnY + 5,
          ok ? 0xFFFFFF : 0x888888, false);
    }

    double mx = event.getMouseX();
    double my = event.getMouseY();
    // These half-open bounds match the filled rectangle, and onMouseClick uses the same test
    // inverted.
    if (mx >= btnX && mx < btnX + TAB_W && my >= btnY && my < btnY + TAB_H) {
      g.renderTooltip(Minecraft.getInstance().font,
          Component.translatable(reasonKey()), (int) mx, (int) my);
    }
  }

  @SubscribeEvent
  public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
    // Clicks pass through untouched until a render or init has bound a dashboard.
    if (mode == 0) {
      return;
    }
    if (event.getButton() != 0) {
      return;
    }
    Screen s = event.getScreen();
    if (!isOurScreen(s) || !(s instanceof AbstractContainerScreen<?> acs)) {
      return;
    }

    // Recomputed so the hit test uses the current layout rather than the previous frame's values.
    recomputeBtnPos(acs);

    double mx = event.getMouseX();
    double my = event.getMouseY();
    if (mx < btnX || mx >= btnX + TAB_W || my < btnY || my >= btnY + TAB_H) {
      return;
    }

    // The open request is sent whether or not the tab is drawn as enabled; the availability shown
    // on the tab does not gate the click.
    event.setCanceled(true);

    if (mode == 1 && wallPos != null) {
      PacketDistributor.sendToServer(OpenTerminalC2S.wall(wallPos));
    } else if (mode == 2) {
      PacketDistributor.sendToServer(OpenTerminalC2S.portable(portableHand));
    }
  }

  private static ItemStack resolveIcon() {
    // Prefers the advanced computer, then the normal one. The item registry returns air for
    // unknown ids, which is why each result is compared with AIR.
    Item item = BuiltInRegistries.ITEM
        .get(ResourceLocation.fromNamespaceAndPath("computercraft", "computer_advanced"));
    if (item != null && item != Items.AIR) {
      return new ItemStack(item);
    }
    item = BuiltInRegistries.ITEM
        .get(ResourceLocation.fromNamespaceAndPath("computercraft", "computer_normal"));
    if (item != null && item != Items.AIR) {
      return new ItemStack(item);
    }
    return ItemStack.EMPTY;
  }

  /**
   * Returns true only for a dashboard screen whose wall position or portable stack resolves. An
   * unresolved dashboard returns false but keeps the old state; only a non-dashboard screen clears
   * it.
   */
  private static boolean bindScreen(Screen s, boolean fromInit) {
    if (!isOurScreen(s)) {
      if (mode != 0) {
        clear();
      }
      return false;
    }
    AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) s;
    AbstractContainerMenu menu = screen.getMenu();
    String menuName = menu.getClass().getName();

    // && binds tighter than ||, so this reads: an instance of the wall container, or a class name
    // that contains QIODashboardContainer without Portable.
    if (menu instanceof QIODashboardContainer || menuName.contains("QIODashboardContainer")
        && !menuName.contains("Portable")) {
      BlockPos pos = resolveWallPos(menu);
      if (pos == null) {
        return false;
      }
      // bindScreen runs every render frame, so the status flag is only cleared when the bound wall
      // changes or on a screen init. Otherwise a status request would go out each frame.
      if (mode != 1 || wallPos == null || !wallPos.equals(pos)) {
        mode = 1;
        wallPos = pos.immutable();
        statusRequested = false;
        if (fromInit) {
          LOGGER.info("Wall QIO GUI — Computer side-tab at {}", pos);
        }
      }
      if (fromInit) {
        statusRequested = false;
      }
      return true;
    }

    // Unlike the wall branch, this branch rewrites the mode, hand and flash state on every call,
    // so these follow the stack each frame.
    if (menu instanceof PortableQIODashboardContainer || menuName.contains("PortableQIO")) {
      ItemStack stack = resolvePortableStack(menu);
      if (stack.isEmpty() || !stack.is(MekanismItems.PORTABLE_QIO_DASHBOARD.get())) {
        return false;
      }
      mode = 2;
      portableHand = resolvePortableHand(menu);
      // A missing component is treated as no flash drive.
      flashInstalled = Boolean.TRUE.equals(stack.get(ModDataComponents.HAS_FLASH_DRIVE.get()));
      if (!flashInstalled) {
        // Writes the no-flash result straight into the shared status, so the tab shows as disabled
        // without waiting for the server.
        ClientTerminalStatus.portableAvailable = false;
        ClientTerminalStatus.portableReason = "tooltip.lorvivio_mekacc.terminal.no_flash";
      }
      if (fromInit) {
        statusRequested = false;
      }
      return true;
    }

    return false;
  }

  /**
   * Accepts the screen by its own class name first, and otherwise by the class name of its menu.
   */
  private static boolean isOurScreen(Screen s) {
    if (!(s instanceof AbstractContainerScreen<?> acs)) {
      return false;
    }
    String n = s.getClass().getName();
    if (n.contains("GuiPortableQIODashboard")) {
      return true;
    }
    if (n.contains("GuiQIODashboard") && !n.contains("Portable")) {
      return true;
    }
    String m = acs.getMenu().getClass().getName();
    return m.contains("QIODashboardContainer") || m.contains("PortableQIODashboardContainer");
  }

  private static void recomputeBtnPos(AbstractContainerScreen<?> screen) {
    int left = screen.getGuiLeft();
    int top = screen.getGuiTop();
    // Screen not laid out yet: centre it ourselves
    if (left == 0 && top == 0) {
      // For example, a width of 400 and an xSize of 176 give left = 112.
      left = (screen.width - screen.getXSize()) / 2;
      top = (screen.height - screen.getYSize()) / 2;
    }
    btnX = left + TAB_REL_X;
    btnY = top + TAB_REL_Y;
  }

  private static void requestStatus() {
    // The portable request goes out only when a flash drive is fitted; without one, bindScreen has
    // already set the status locally.
    if (mode == 1 && wallPos != null) {
      PacketDistributor.sendToServer(RequestTerminalStatusC2S.wall(wallPos));
    } else if (mode == 2 && flashInstalled) {
      PacketDistributor.sendToServer(RequestTerminalStatusC2S.portable(portableHand));
    }
  }

  /**
   * In mode 0 the tab is always disabled.
   */
  private static boolean isEnabled() {
    if (mode == 1) {
      return ClientTerminalStatus.wallAvailable;
    }
    if (mode == 2) {
      return flashInstalled && ClientTerminalStatus.portableAvailable;
    }
    return false;
  }

  /**
   * Returns a translation key for the tooltip. In mode 0 this is the checking message.
   */
  private static String reasonKey() {
    if (mode == 1) {
      return ClientTerminalStatus.wallReason;
    }
    if (mode == 2) {
      if (!flashInstalled) {
        return "tooltip.lorvivio_mekacc.terminal.no_flash";
      }
      return ClientTerminalStatus.portableReason;
    }
    return "tooltip.lorvivio_mekacc.terminal.checking";
  }

  /**
   * portableHand and the cached icon are deliberately left as they are here.
   */
  private static void clear() {
    mode = 0;
    wallPos = null;
    flashInstalled = false;
    statusRequested = false;
  }

  /**
   * Uses typed access when possible, otherwise calls getTileEntity by reflection. Returns null if
   * the method is missing, the call fails, or the result is not a block entity, and bindScreen
   * then returns false.
   */
  private static BlockPos resolveWallPos(AbstractContainerMenu menu) {
    if (menu instanceof QIODashboardContainer qio) {
      return qio.getTileEntity().getBlockPos();
    }
    try {
      Object tile = menu.getClass().getMethod("getTileEntity").invoke(menu);
      if (!(tile instanceof BlockEntity be)) {
        return null;
      }
      return be.getBlockPos();
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }

  /**
   * Same pattern as resolveWallPos: typed access first, then reflection on getStack, and EMPTY on
   * any failure.
   */
  private static ItemStack resolvePortableStack(AbstractContainerMenu menu) {
    if (menu instanceof PortableQIODashboardContainer qio) {
      return qio.getStack();
    }
    try {
      Object stack = menu.getClass().getMethod("getStack").invoke(menu);
      if (stack instanceof ItemStack is) {
        return is;
      }
    } catch (ReflectiveOperationException ignored) {
    }
    return ItemStack.EMPTY;
  }

  /**
   * Tries the menu's own getHand, then matches the dashboard stack against the player's hands, and
   * otherwise falls back to the main hand. The off hand is checked first, so it wins when both
   * hands hold identical dashboards.
   */
  private static InteractionHand resolvePortableHand(AbstractContainerMenu menu) {
    InteractionHand hand = null;
    if (menu instanceof PortableQIODashboardContainer qio) {
      hand = qio.getHand();
    } else {
      try {
        Object h = menu.getClass().getMethod("getHand").invoke(menu);
        if (h instanceof InteractionHand ih) {
          hand = ih;
        }
      } catch (ReflectiveOperationException ignored) {
      }
    }
    if (hand != null) {
      return hand;
    }
    // Fall back to matching the dashboard stack against the player's held items
    Minecraft mc = Minecraft.getInstance();
    if (mc.player != null) {
      ItemStack stack = resolvePortableStack(menu);
      if (!stack.isEmpty()) {
        if (ItemStack.isSameItemSameComponents(mc.player.getOffhandItem(), stack)
            || mc.player.getOffhandItem() == stack) {
          return InteractionHand.OFF_HAND;
        }
        if (ItemStack.isSameItemSameComponents(mc.player.getMainHandItem(), stack)
            || mc.player.getMainHandItem() == stack) {
          return InteractionHand.MAIN_HAND;
        }
      }
    }
    return InteractionHand.MAIN_HAND;
  }
}
