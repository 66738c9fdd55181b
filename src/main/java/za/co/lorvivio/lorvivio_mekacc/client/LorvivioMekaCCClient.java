/*
 * Client-only entry point. Its constructor registers the turtle modeller and additional-model
 * listeners on the mod bus, and the three dashboard GUI handlers on the NeoForge game bus. The QIO
 * dashboard and diamond paxel turtle upgrades reuse existing item models, and those models are
 * also registered as standalone models so they are baked and can be looked up by location.
 */
package za.co.lorvivio.lorvivio_mekacc.client;

import dan200.computercraft.api.client.turtle.RegisterTurtleModellersEvent;
import dan200.computercraft.api.client.turtle.TurtleUpgradeModeller;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.lorvivio.lorvivio_mekacc.registry.ModUpgradeTypes;

@Mod(value = "lorvivio_mekacc", dist = Dist.CLIENT)
public final class LorvivioMekaCCClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(LorvivioMekaCCClient.class);
  /**
   * The QIO upgrade is drawn with Mekanism's portable dashboard item model.
   */
  private static final ResourceLocation QIO_MODEL =
      ResourceLocation.fromNamespaceAndPath("mekanism", "item/portable_qio_dashboard");
  /**
   * The paxel upgrade is drawn with the vanilla diamond pickaxe model.
   */
  private static final ResourceLocation PAXEL_MODEL =
      ResourceLocation.fromNamespaceAndPath("minecraft", "item/diamond_pickaxe");

  public LorvivioMekaCCClient(IEventBus modBus) {
    modBus.addListener(LorvivioMekaCCClient::onRegisterTurtleModellers);
    modBus.addListener(LorvivioMekaCCClient::onRegisterAdditionalModels);
    // Screen events fire on the game bus, not the mod bus, so the GUI hooks are registered here
    // instead.
    NeoForge.EVENT_BUS.addListener(DashboardGuiHooks::onScreenInit);
    NeoForge.EVENT_BUS.addListener(DashboardGuiHooks::onScreenRender);
    NeoForge.EVENT_BUS.addListener(DashboardGuiHooks::onMouseClick);
    LOGGER.info("Client hooks registered (turtle models + QIO dashboard Computer button overlay)");
  }

  private static void onRegisterTurtleModellers(RegisterTurtleModellersEvent event) {
    LOGGER.info("Registering MekAcc turtle upgrade models (QIO dashboard + paxel)");
    event.register(ModUpgradeTypes.QIO_DASHBOARD.get(),
        TurtleUpgradeModeller.sided(QIO_MODEL, QIO_MODEL));
    event.register(ModUpgradeTypes.DIAMOND_PAXEL.get(),
        TurtleUpgradeModeller.sided(PAXEL_MODEL, PAXEL_MODEL));
  }

  private static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
    // Registered as standalone so each model is baked even without an item that points to it
    // directly, letting the turtle modellers resolve it by location.
    event.register(ModelResourceLocation.standalone(QIO_MODEL));
    event.register(ModelResourceLocation.standalone(PAXEL_MODEL));
  }
}
