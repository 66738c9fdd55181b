/*
 * Registers the mod's own creative tab and fills it, plus three vanilla tabs, with the mod's items
 * and three preconfigured advanced turtles. Each turtle starts from ComputerCraft's advanced
 * turtle item and gets upgrade data components: the QIO dashboard on the right, the diamond paxel
 * on the left, or both. The builders look upgrades up by id in the turtle upgrade registry from
 * the supplied holders. They return an empty Optional, usually with a logged warning, when the
 * turtle item or an upgrade is missing or building throws, so one missing piece drops only that
 * turtle and tab filling goes on.
 */
package za.co.lorvivio.lorvivio_mekacc.registry;

import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.upgrades.UpgradeData;
import dan200.computercraft.shared.ModRegistry;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "lorvivio_mekacc", bus = EventBusSubscriber.Bus.MOD)
public final class ModCreativeTabs {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModCreativeTabs.class);
    /**
     * Deferred register for creative tabs in the lorvivio_mekacc namespace; MAIN below is
     * registered through it.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB, "lorvivio_mekacc");

    /**
     * Tab "main" sits after the spawn eggs tab, with a translatable title and the flash drive as
     * icon.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = CREATIVE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.lorvivio_mekacc"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> new ItemStack(ModItems.QIO_COMPUTER_FLASH_DRIVE.get()))
                    .displayItems((params, output) -> {
                        output.accept(ModItems.QIO_COMPUTER_FLASH_DRIVE.get());
                        output.accept(ModItems.DIAMOND_PAXEL.get());
                        // params.holders() supplies the registry lookup the upgrade ids are
                        // resolved against; a turtle that fails to build is simply left out.
                        createAdvancedQioTurtle(params.holders()).ifPresent(output::accept);
                        createAdvancedPaxelTurtle(params.holders()).ifPresent(output::accept);
                        createAdvancedQioPaxelTurtle(params.holders()).ifPresent(output::accept);
                    })
                    .build());

    private ModCreativeTabs() {
    }

    @SubscribeEvent
    public static void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // The flash drive and paxel items are added to tools and utilities, redstone blocks and
        // ingredients.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES
                || event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS
                || event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(ModItems.QIO_COMPUTER_FLASH_DRIVE.get());
            event.accept(ModItems.DIAMOND_PAXEL.get());
        }
        // The preconfigured turtles appear only in redstone blocks and tools and utilities.
        if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS
                || event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            createAdvancedQioTurtle(event.getParameters().holders()).ifPresent(event::accept);
            createAdvancedPaxelTurtle(event.getParameters().holders()).ifPresent(event::accept);
            createAdvancedQioPaxelTurtle(event.getParameters().holders()).ifPresent(event::accept);
        }
    }

    private static Optional<Item> advancedTurtleItem() {
        Item turtleItem = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                "computercraft", "turtle_advanced"));
        // A missing id can come back as air rather than null, so both are treated as absent.
        if (turtleItem == null || turtleItem == Items.AIR) {
            return Optional.empty();
        }
        return Optional.of(turtleItem);
    }

    private static Optional<Holder.Reference<ITurtleUpgrade>> upgrade(HolderLookup.Provider holders, String path) {
        // lookupOrThrow throws if the provider lacks the upgrade registry; each caller's catch
        // turns that into an empty result.
        return holders.lookupOrThrow(ITurtleUpgrade.REGISTRY)
                .get(ResourceKey.create(ITurtleUpgrade.REGISTRY,
                        ResourceLocation.fromNamespaceAndPath("lorvivio_mekacc", path)));
    }

    public static Optional<ItemStack> createAdvancedQioTurtle(HolderLookup.Provider holders) {
        try {
            Optional<Item> turtleItem = advancedTurtleItem();
            if (turtleItem.isEmpty()) {
                return Optional.empty();
            }
            ItemStack stack = new ItemStack(turtleItem.get());
            Optional<Holder.Reference<ITurtleUpgrade>> qio = upgrade(holders, "qio_dashboard");
            if (qio.isEmpty()) {
                LOGGER.warn("QIO turtle upgrade not in registry — creative QIO turtle skipped");
                return Optional.empty();
            }
            // The QIO dashboard always goes on the right side, with default upgrade data.
            stack.set(ModRegistry.DataComponents.RIGHT_TURTLE_UPGRADE.get(), UpgradeData.ofDefault(qio.get()));
            // The name is a literal string, not a translation key.
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("Advanced QIO Turtle"));
            return Optional.of(stack);
        } catch (Throwable t) {
            LOGGER.warn("Failed to build creative QIO turtle: {}", t.toString());
            return Optional.empty();
        }
    }

    public static Optional<ItemStack> createAdvancedPaxelTurtle(HolderLookup.Provider holders) {
        try {
            Optional<Item> turtleItem = advancedTurtleItem();
            if (turtleItem.isEmpty()) {
                return Optional.empty();
            }
            ItemStack stack = new ItemStack(turtleItem.get());
            Optional<Holder.Reference<ITurtleUpgrade>> paxel = upgrade(holders, "diamond_paxel");
            if (paxel.isEmpty()) {
                LOGGER.warn("Paxel turtle upgrade not in registry — creative paxel turtle skipped");
                return Optional.empty();
            }
            // The paxel always goes on the left side, which keeps it clear of the QIO slot.
            stack.set(ModRegistry.DataComponents.LEFT_TURTLE_UPGRADE.get(), UpgradeData.ofDefault(paxel.get()));
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("Advanced Paxel Turtle"));
            return Optional.of(stack);
        } catch (Throwable t) {
            LOGGER.warn("Failed to build creative paxel turtle: {}", t.toString());
            return Optional.empty();
        }
    }

    public static Optional<ItemStack> createAdvancedQioPaxelTurtle(HolderLookup.Provider holders) {
        try {
            Optional<Item> turtleItem = advancedTurtleItem();
            if (turtleItem.isEmpty()) {
                return Optional.empty();
            }
            ItemStack stack = new ItemStack(turtleItem.get());
            Optional<Holder.Reference<ITurtleUpgrade>> qio = upgrade(holders, "qio_dashboard");
            Optional<Holder.Reference<ITurtleUpgrade>> paxel = upgrade(holders, "diamond_paxel");
            // Both upgrades are required; if either is missing, the combined turtle is skipped and
            // the single-upgrade ones are unaffected.
            if (qio.isEmpty() || paxel.isEmpty()) {
                LOGGER.warn("QIO/paxel upgrades missing — creative QIO+paxel turtle skipped");
                return Optional.empty();
            }
            // Same sides as the single-upgrade turtles: paxel left, QIO right.
            stack.set(ModRegistry.DataComponents.LEFT_TURTLE_UPGRADE.get(), UpgradeData.ofDefault(paxel.get()));
            stack.set(ModRegistry.DataComponents.RIGHT_TURTLE_UPGRADE.get(), UpgradeData.ofDefault(qio.get()));
            stack.set(DataComponents.CUSTOM_NAME, Component.literal("Advanced QIO Paxel Turtle"));
            return Optional.of(stack);
        } catch (Throwable t) {
            LOGGER.warn("Failed to build creative QIO+paxel turtle: {}", t.toString());
            return Optional.empty();
        }
    }
}
