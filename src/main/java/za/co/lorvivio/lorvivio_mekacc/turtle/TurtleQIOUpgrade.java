/*
 * Lets a turtle carry a Mekanism portable QIO dashboard as a peripheral upgrade. The dashboard's
 * components, as QIOAccess extracts them, travel with the upgrade as its data and are reapplied
 * when a dashboard item is rebuilt from it. The peripheral itself is a QIODashboardPeripheral
 * bound to the turtle and its side.
 */
package za.co.lorvivio.lorvivio_mekacc.turtle;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.turtle.AbstractTurtleUpgrade;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.api.turtle.TurtleUpgradeType;
import dan200.computercraft.api.upgrades.UpgradeType;

import mekanism.common.registries.MekanismItems;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.peripheral.QIODashboardPeripheral;
import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;
import za.co.lorvivio.lorvivio_mekacc.registry.ModUpgradeTypes;

/**
 * Turtle peripheral upgrade backed by a Mekanism portable QIO dashboard.
 */
public class TurtleQIOUpgrade extends AbstractTurtleUpgrade {

    public TurtleQIOUpgrade(final ItemStack stack) {

        super(TurtleUpgradeType.PERIPHERAL, "upgrade.lorvivio_mekacc.qio_dashboard.adjective", stack);
    }

    @Override
    public UpgradeType<? extends TurtleQIOUpgrade> getType() {

        return ModUpgradeTypes.QIO_DASHBOARD.get();
    }

    @Override
    public boolean isItemSuitable(final ItemStack stack) {

        // Matches on the item alone, so any portable dashboard is accepted whatever components it
        // holds.
        return stack.is(MekanismItems.PORTABLE_QIO_DASHBOARD.get());
    }

    @Override
    public DataComponentPatch getUpgradeData(final ItemStack stack) {

        return QIOAccess.componentsFromDashboardStack(stack);
    }

    @Override
    public ItemStack getUpgradeItem(final DataComponentPatch upgradeData) {

        // Builds from the dashboard's default instance, so a missing patch still yields a plain
        // dashboard.
        final ItemStack stack = MekanismItems.PORTABLE_QIO_DASHBOARD.asItem().getDefaultInstance();

        if (upgradeData != null && !upgradeData.isEmpty()) {

            // Puts back the components captured by getUpgradeData, completing the stack to patch
            // to stack round trip.
            stack.applyComponentsAndValidate(upgradeData);
        }

        return stack;
    }

    @Override
    public @Nullable IPeripheral createPeripheral(final ITurtleAccess turtle, final TurtleSide side) {

        // Each call builds a new peripheral for this turtle and the side the upgrade occupies.
        return new QIODashboardPeripheral(turtle, side);
    }
}
