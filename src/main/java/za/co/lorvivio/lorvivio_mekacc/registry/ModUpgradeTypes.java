/*
 * Creates the ComputerCraft upgrade type registers for turtles and pocket computers in the
 * lorvivio_mekacc namespace and registers three types in them. Each type uses simpleWithCustomItem
 * with the upgrade class constructor. The turtle QIO dashboard and the pocket QIO dashboard share
 * the path "qio_dashboard" without clashing because they go into separate registries.
 */
package za.co.lorvivio.lorvivio_mekacc.registry;

import dan200.computercraft.api.pocket.IPocketUpgrade;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.upgrades.UpgradeType;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import za.co.lorvivio.lorvivio_mekacc.pocket.PocketQIOUpgrade;
import za.co.lorvivio.lorvivio_mekacc.turtle.TurtlePaxelUpgrade;
import za.co.lorvivio.lorvivio_mekacc.turtle.TurtleQIOUpgrade;

public final class ModUpgradeTypes {
    public static final DeferredRegister<UpgradeType<? extends ITurtleUpgrade>> TURTLE_UPGRADE_TYPES = DeferredRegister.create(
            ITurtleUpgrade.typeRegistry(), "lorvivio_mekacc");

    public static final DeferredRegister<UpgradeType<? extends IPocketUpgrade>> POCKET_UPGRADE_TYPES = DeferredRegister.create(
            IPocketUpgrade.typeRegistry(), "lorvivio_mekacc");

    /**
     * Turtle type backed by TurtleQIOUpgrade.
     */
    public static final DeferredHolder<UpgradeType<? extends ITurtleUpgrade>, UpgradeType<TurtleQIOUpgrade>> QIO_DASHBOARD =
            TURTLE_UPGRADE_TYPES.register("qio_dashboard", () -> UpgradeType.simpleWithCustomItem(TurtleQIOUpgrade::new));

    /**
     * Turtle type backed by TurtlePaxelUpgrade.
     */
    public static final DeferredHolder<UpgradeType<? extends ITurtleUpgrade>, UpgradeType<TurtlePaxelUpgrade>> DIAMOND_PAXEL =
            TURTLE_UPGRADE_TYPES.register("diamond_paxel", () -> UpgradeType.simpleWithCustomItem(TurtlePaxelUpgrade::new));

    /**
     * Pocket type backed by PocketQIOUpgrade, registered in the pocket register rather than the
     * turtle one.
     */
    public static final DeferredHolder<UpgradeType<? extends IPocketUpgrade>, UpgradeType<PocketQIOUpgrade>> POCKET_QIO_DASHBOARD =
            POCKET_UPGRADE_TYPES.register("qio_dashboard", () -> UpgradeType.simpleWithCustomItem(PocketQIOUpgrade::new));

    private ModUpgradeTypes() {
    }
}
