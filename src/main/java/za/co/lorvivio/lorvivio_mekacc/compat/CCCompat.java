/*
 * Exposes the QIO Dashboard to CC:Tweaked as a peripheral and registers two global Lua API
 * factories. registerCapabilities attaches the same peripheralFor lookup to the dashboard block
 * entity type and to the dashboard block, so either capability query path finds it.
 * registerRomFactory is a separate call that does its own registration.
 */
package za.co.lorvivio.lorvivio_mekacc.compat;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.peripheral.PeripheralCapability;

import mekanism.common.registries.MekanismBlocks;
import mekanism.common.registries.MekanismTileEntityTypes;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.lorvivio.lorvivio_mekacc.peripheral.QIOBlockPeripheral;

/**
 * CC:Tweaked integration: exposes the QIO Dashboard as a peripheral and
 * registers the global Lua APIs. Registration failures are logged, not thrown.
 */
public final class CCCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger(CCCompat.class);

    private CCCompat() {
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Catching Throwable means any failure here, including a linkage error, is logged and mod
        // loading goes on without the peripheral.
        try {
            event.registerBlockEntity(
                PeripheralCapability.get(),
                MekanismTileEntityTypes.QIO_DASHBOARD.get(),
                (be, side) -> peripheralFor(be, side)
            );
            event.registerBlock(
                PeripheralCapability.get(),
                (level, pos, state, be, side) -> peripheralFor(be, side),
                MekanismBlocks.QIO_DASHBOARD.get()
            );
            LOGGER.info("Registered QIO Dashboard as CC peripheral (BE + block)");
        } catch (Throwable t) {
            LOGGER.error("Failed to register QIO peripheral capability", t);
        }
    }

    /**
     * A new peripheral is built for each query, and side is ignored, so every face exposes it. Any
     * other block entity, or a null one, gets null, which the capability system reads as no
     * peripheral.
     */
    private static QIOBlockPeripheral peripheralFor(BlockEntity be, Direction side) {
        if (be instanceof TileEntityQIODashboard dash) {
            return new QIOBlockPeripheral(dash);
        }
        return null;
    }

    /**
     * The constructor references act as factories, so CC:Tweaked can build an API object for each
     * computer. Unlike registerCapabilities, this method has no try/catch, so a failure reaches
     * the caller.
     */
    public static void registerRomFactory() {
        // Global Lua APIs available on every computer
        ComputerCraftAPI.registerAPIFactory(QioGlobalApi::new);
        ComputerCraftAPI.registerAPIFactory(MekAccRomApi::new);
        LOGGER.info("Registered global qio + mekacc Lua APIs");
    }
}
