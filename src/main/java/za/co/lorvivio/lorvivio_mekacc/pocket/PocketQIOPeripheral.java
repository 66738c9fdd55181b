/*
 * Exposes a pocket computer's Portable QIO Dashboard upgrade to Lua, so scripts can link a QIO
 * frequency and read what it stores. Each call rebuilds a dashboard stack from the pocket's
 * upgrade data and resolves the frequency from that stack through QIOAccess. setFrequency changes
 * a rebuilt stack, then stores its components back as upgrade data. The item queries go through
 * requireFreq, so they throw a LuaException while nothing is linked.
 */
package za.co.lorvivio.lorvivio_mekacc.pocket;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.pocket.IPocketAccess;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.registries.MekanismItems;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;

/**
 * {@link IPeripheral} returned by {@link PocketQIOUpgrade#createPeripheral(IPocketAccess)} so a
 * Pocket Computer exposes a {@code qio_dashboard} peripheral.
 *
 * <p>The linked frequency is kept in the pocket's upgrade data as the components of a Portable
 * QIO Dashboard stack. Every read re-resolves it from that data and every link writes back
 * immediately; no {@link QIOFrequency} reference is stored.
 */
public class PocketQIOPeripheral implements IPeripheral {

    /**
     * The wrapped pocket access is the only state held, and its identity decides equals.
     */
    private final IPocketAccess pocket;

    public PocketQIOPeripheral(IPocketAccess pocket) {
        this.pocket = pocket;
    }

    public IPocketAccess getPocket() {
        return pocket;
    }

    @Override
    @NotNull
    public String getType() {
        return "qio_dashboard";
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two peripherals are equal when they wrap the same pocket access.
        return other instanceof PocketQIOPeripheral o && o.pocket == this.pocket;
    }

    // ---- Stack access helpers ----------------------------------------------

    private ItemStack dashboardStack() {
        // Starting from a default dashboard means a null or empty patch gives an unlinked stack
        // rather than failing.
        ItemStack base = MekanismItems.PORTABLE_QIO_DASHBOARD.asItem().getDefaultInstance();
        DataComponentPatch patch = pocket.getUpgradeData();
        if (patch != null && !patch.isEmpty()) {
            base.applyComponentsAndValidate(patch);
        }
        return base;
    }

    private void writeDashboardStack(ItemStack stack) {
        pocket.setUpgradeData(QIOAccess.componentsFromDashboardStack(stack));
        // Runs after the new upgrade data is stored, so the pocket is told its peripheral state
        // changed only once the new link is saved.
        pocket.invalidatePeripheral();
    }

    /** Resolve the currently-linked frequency from the equipped dashboard. */
    @Nullable
    public QIOFrequency resolveFrequency() {
        return QIOAccess.resolveFrequency(dashboardStack());
    }

    private QIOFrequency requireFreq() throws LuaException {
        QIOFrequency f = resolveFrequency();
        if (f == null) {
            // Thrown by getItemCount, getCapacity and listItems whenever the stored components
            // resolve to no frequency.
            throw new LuaException("Pocket QIO not linked — use setFrequency(name) or equip a pre-linked Portable QIO Dashboard");
        }
        return f;
    }

    // ---- Lua-facing methods ------------------------------------------------

    @LuaFunction
    public final boolean isLinked() {
        return resolveFrequency() != null;
    }

    @LuaFunction
    public final String getFrequencyName() {
        return QIOAccess.frequencyName(resolveFrequency());
    }

    @LuaFunction(mainThread = true)
    public final String setFrequency(String name, Optional<Boolean> publicFreq) throws LuaException {
        // When the second argument is left out in Lua, the frequency is treated as private.
        return setFrequency(name, publicFreq.orElse(false));
    }

    public final String setFrequency(String name, boolean publicFreq) throws LuaException {
        ItemStack stack = dashboardStack();
        UUID owner = null;
        if (pocket.getEntity() instanceof Player p) {
            owner = p.getUUID();
        }
        // This check runs before the public flag is read, so a pocket not held by a player cannot
        // set any frequency, public or private.
        if (owner == null) {
            throw new LuaException("Pocket has no owner — cannot create a private frequency");
        }
        String result = QIOAccess.setFrequencyOnStack(stack, owner, name, publicFreq);
        // Reached only if setFrequencyOnStack returns without throwing; on failure the stored
        // upgrade data stays unchanged.
        writeDashboardStack(stack);
        return result;
    }

    @LuaFunction(mainThread = true)
    public final long getItemCount(String itemName) throws LuaException {
        return QIOAccess.getStored(requireFreq(), itemName);
    }

    @LuaFunction
    public final Map<String, Object> getCapacity() throws LuaException {
        return QIOAccess.capacity(requireFreq());
    }

    @LuaFunction(mainThread = true)
    public final List<Map<String, Object>> listItems(Optional<Integer> offset, Optional<Integer> limit) throws LuaException {
        // An omitted limit defaults to the configured per-call maximum.
        return listItems(offset.orElse(0), limit.orElse(Config.MAX_LISTED_ITEMS_PER_CALL.get()));
    }

    public final List<Map<String, Object>> listItems(int offset, int limit) throws LuaException {
        // Clamps the limit to the range from 1 to the configured maximum. With a maximum of 100, a
        // limit of 0 becomes 1 and a limit of 500 becomes 100. A negative offset such as -5 is
        // raised to 0 below.
        int lim = Math.min(Math.max(1, limit), Config.MAX_LISTED_ITEMS_PER_CALL.get());
        return QIOAccess.listItems(requireFreq(), Math.max(0, offset), lim);
    }

}
