/*
 * Acts as the mod's entry point, which NeoForge constructs with the mod event bus and container.
 * The constructor wires deferred registries, the common config, mod-bus setup listeners and
 * game-bus listeners. ComputerCraft-specific work is reached by reflection only when that mod is
 * loaded. On server start each subsystem is initialised and a paxel-upgrade diagnostic is queued,
 * and on server stop each is shut down again.
 */
package za.co.lorvivio.lorvivio_mekacc;

import com.mojang.logging.LogUtils;

import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.impl.TurtleUpgrades;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

import za.co.lorvivio.lorvivio_mekacc.bridge.LorvivioBridge;
import za.co.lorvivio.lorvivio_mekacc.event.ItemTooltipEvents;
import za.co.lorvivio.lorvivio_mekacc.event.TurtleLinkEvents;
import za.co.lorvivio.lorvivio_mekacc.jobs.CraftJobStore;
import za.co.lorvivio.lorvivio_mekacc.network.QIOChunkLoader;
import za.co.lorvivio.lorvivio_mekacc.network.QIOComputerNetwork;
import za.co.lorvivio.lorvivio_mekacc.network.QioMessageBus;
import za.co.lorvivio.lorvivio_mekacc.plant.PlantAlarmService;
import za.co.lorvivio.lorvivio_mekacc.plant.PlantRegistry;
import za.co.lorvivio.lorvivio_mekacc.registry.ModCreativeTabs;
import za.co.lorvivio.lorvivio_mekacc.registry.ModDataComponents;
import za.co.lorvivio.lorvivio_mekacc.registry.ModItems;
import za.co.lorvivio.lorvivio_mekacc.registry.ModUpgradeTypes;

@Mod(LorvivioMekaCC.MODID)
public final class LorvivioMekaCC {
    public static final String MODID = "lorvivio_mekacc";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Deferred registers must be attached to the mod bus here, during construction, before the
     * registry events they listen for are fired.
     */
    public LorvivioMekaCC(IEventBus modBus, ModContainer container) {
        ModItems.ITEMS.register(modBus);
        ModDataComponents.DATA_COMPONENTS.register(modBus);
        ModUpgradeTypes.TURTLE_UPGRADE_TYPES.register(modBus);
        ModUpgradeTypes.POCKET_UPGRADE_TYPES.register(modBus);
        ModCreativeTabs.CREATIVE_TABS.register(modBus);
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::registerCapabilities);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        // Passing a class subscribes its static event-handler methods rather than an instance.
        NeoForge.EVENT_BUS.register(QIOComputerNetwork.class);
        NeoForge.EVENT_BUS.register(TurtleLinkEvents.class);
        NeoForge.EVENT_BUS.register(ItemTooltipEvents.class);
        NeoForge.EVENT_BUS.register(PlantAlarmService.class);
        NeoForge.EVENT_BUS.register(LorvivioBridge.class);
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        if (ModList.get().isLoaded("computercraft")) {
            // Reflective call so the CC compat class is only loaded when ComputerCraft is present.
            try {
                // invoke(null, …) requires registerCapabilities to be static. Missing classes or
                // methods, or an exception thrown inside (wrapped as InvocationTargetException),
                // are all ReflectiveOperationExceptions, so they are logged and startup continues.
                Class.forName("za.co.lorvivio.lorvivio_mekacc.compat.CCCompat")
                        .getMethod("registerCapabilities", RegisterCapabilitiesEvent.class)
                        .invoke(null, event);
            } catch (ReflectiveOperationException e) {
                LorvivioMekaCC.LOGGER.error("Failed to register CC peripherals", e);
            }
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Lorvivio MekAcc loaded (advanced computer/turtle only)");
        // enqueueWork runs after the parallel setup phase on the main thread. Catching Throwable
        // means a failed item lookup only logs an error.
        event.enqueueWork(() -> {
            try {
                // If the deferred item holder never resolved, get() throws and the catch below
                // reports it.
                var id = BuiltInRegistries.ITEM.getKey(ModItems.QIO_COMPUTER_FLASH_DRIVE.get());
                LOGGER.info("Flash drive item registered as {}", id);
            } catch (Throwable t) {
                LOGGER.error("Flash drive item failed to resolve — creative/JEI will not show it", t);
            }
        });
        if (ModList.get().isLoaded("computercraft")) {
            // ROM mount registration follows the same guarded, reflective pattern, with no
            // arguments passed to the static method.
            event.enqueueWork(() -> {
                try {
                    Class.forName("za.co.lorvivio.lorvivio_mekacc.compat.CCCompat")
                            .getMethod("registerRomFactory")
                            .invoke(null);
                } catch (ReflectiveOperationException e) {
                    LOGGER.error("Failed to register MekAcc ROM mount", e);
                }
            });
        }
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Subsystems start in this order, each receiving the running server except the message
        // bus.
        QIOComputerNetwork.onServerStart(event.getServer());
        PlantRegistry.onServerStart(event.getServer());
        PlantAlarmService.onServerStart(event.getServer());
        LorvivioBridge.onServerStart(event.getServer());
        QioMessageBus.onServerStart();
        CraftJobStore.attach(event.getServer());
        // The diagnostic is queued onto the server's task queue rather than run inline inside the
        // starting event.
        event.getServer().execute(() -> diagnosePaxelEquip(event.getServer()));
    }

    // Logs whether the diamond paxel turtle upgrade is registered and accepted as an equippable upgrade.
    private static void diagnosePaxelEquip(MinecraftServer server) {
        try {
            var itemId = BuiltInRegistries.ITEM.getKey(ModItems.DIAMOND_PAXEL.get());
            LOGGER.info("Paxel item registry id: {}", itemId);
            var reg = server.registryAccess().lookupOrThrow(ITurtleUpgrade.REGISTRY);
            var key = ITurtleUpgrade.createKey(ResourceLocation.fromNamespaceAndPath(MODID, "diamond_paxel"));
            // An empty result means no turtle upgrade was defined for this key in the loaded data,
            // so the method logs the expected data path and stops.
            var holder = reg.get(key);
            if (holder.isEmpty()) {
                LOGGER.error("Paxel turtle upgrade MISSING from registry ({}). Check data/{}/computercraft/turtle_upgrade/diamond_paxel.json",
                        key.location(), MODID);
                return;
            }
            var upgrade = holder.get().value();
            var craft = upgrade.getCraftingItem();
            // Logs the upgrade's crafting item and whether a fresh paxel stack counts as suitable,
            // which helps explain a failed match below.
            LOGGER.info("Paxel upgrade loaded: craftEmpty={} craftItem={} suitable={}",
                    craft.isEmpty(),
                    craft.isEmpty() ? "empty" : BuiltInRegistries.ITEM.getKey(craft.getItem()),
                    upgrade.isItemSuitable(new ItemStack(ModItems.DIAMOND_PAXEL.get())));
            // Asks the upgrade lookup which upgrade a plain paxel stack maps to, and a null result
            // is logged as an equip failure.
            var match = TurtleUpgrades.instance().get(server.registryAccess(), new ItemStack(ModItems.DIAMOND_PAXEL.get()));
            if (match == null) {
                LOGGER.error("UpgradeManager.get(diamond_paxel) returned null — equip will fail. craftItem vs stack item mismatch or isItemSuitable=false");
            } else {
                LOGGER.info("UpgradeManager accepts diamond_paxel — drag onto turtle L/R upgrade slots should work");
            }
        } catch (Throwable t) {
            LOGGER.error("Paxel equip diagnostic failed", t);
        }
    }

    private void onServerStopping(ServerStoppingEvent event) {
        // Clears all chunk loads first, then calls each subsystem's stop hook, matching the set
        // started in onServerStarting.
        QIOChunkLoader.clearAll();
        QIOComputerNetwork.onServerStop();
        PlantRegistry.onServerStop();
        PlantAlarmService.onServerStop();
        LorvivioBridge.onServerStop();
        QioMessageBus.onServerStop();
        CraftJobStore.clear();
    }
}
