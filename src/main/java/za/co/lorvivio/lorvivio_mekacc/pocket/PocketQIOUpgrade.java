package za.co.lorvivio.lorvivio_mekacc.pocket;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.pocket.AbstractPocketUpgrade;
import dan200.computercraft.api.pocket.IPocketAccess;
import dan200.computercraft.api.pocket.IPocketUpgrade;
import dan200.computercraft.api.upgrades.UpgradeType;

import mekanism.common.registries.MekanismItems;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;
import za.co.lorvivio.lorvivio_mekacc.registry.ModUpgradeTypes;

/**
 * Pocket Computer upgrade that exposes a Mekanism Portable QIO Dashboard frequency to the Pocket
 * as a {@code qio_dashboard} peripheral. The dashboard stack's components are kept as the
 * pocket's upgrade data, which is where the linked frequency persists.
 */
public class PocketQIOUpgrade extends AbstractPocketUpgrade {

    public PocketQIOUpgrade(ItemStack stack) {
        super("upgrade.lorvivio_mekacc.qio_dashboard.adjective", stack);
    }

    @Override
    public UpgradeType<? extends IPocketUpgrade> getType() {
        return ModUpgradeTypes.POCKET_QIO_DASHBOARD.get();
    }

    @Override
    public boolean isItemSuitable(ItemStack stack) {
        // Only a Portable QIO Dashboard can be fitted as this upgrade.
        return stack.is(MekanismItems.PORTABLE_QIO_DASHBOARD.get());
    }

    @Override
    public DataComponentPatch getUpgradeData(ItemStack stack) {
        return QIOAccess.componentsFromDashboardStack(stack);
    }

    /**
     * Rebuilds the dashboard from stored components, so removing the upgrade returns a stack that
     * still carries its link.
     */
    @Override
    public ItemStack getUpgradeItem(DataComponentPatch upgradeData) {
        ItemStack stack = MekanismItems.PORTABLE_QIO_DASHBOARD.asItem().getDefaultInstance();
        // A null or empty patch yields a plain default dashboard.
        if (upgradeData != null && !upgradeData.isEmpty()) {
            stack.applyComponentsAndValidate(upgradeData);
        }
        return stack;
    }

    @Nullable
    @Override
    public IPeripheral createPeripheral(IPocketAccess access) {
        // A new peripheral is created on each call. Peripherals count as equal when they wrap the
        // same pocket access.
        return new PocketQIOPeripheral(access);
    }
}
