/*
 * Links ComputerCraft turtles to Mekanism QIO frequencies on the server and moves items between
 * the two. The upgrade's data patch is rebuilt into a Portable QIO Dashboard item stack by
 * dashboardStackFromTurtle, read or edited as an item, and written back through
 * componentsFromDashboardStack, which keeps only the frequency, flash-drive flag and flash-drive
 * id. The linking methods store a FrequencyAware in that data. The item methods start from
 * requireFrequency and then move stacks between the frequency and the turtle inventory, handing
 * most unplaced items back to the frequency. craftShaped and refuelFromQio are built from the
 * deposit and export steps.
 */
package za.co.lorvivio.lorvivio_mekacc.qio;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.impl.TurtleRefuelHandlers;
import dan200.computercraft.shared.turtle.core.TurtleCraftCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import mekanism.api.security.SecurityMode;
import mekanism.common.attachments.FrequencyAware;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.frequency.FrequencyType;
import mekanism.common.registries.MekanismDataComponents;
import mekanism.common.registries.MekanismItems;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.LorvivioMekaCC;
import za.co.lorvivio.lorvivio_mekacc.registry.ModDataComponents;

/**
 * Server-side QIO item access for turtles (one frequency link on the upgrade/dashboard).
 */
public final class QIOAccess {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private QIOAccess() {}

    /**
     * Each call builds a fresh stack, so edits to it reach the turtle only when the caller passes
     * the result of componentsFromDashboardStack to setUpgradeData.
     */
    public static ItemStack dashboardStackFromTurtle(ITurtleAccess turtle, TurtleSide side) {
        ItemStack base = MekanismItems.PORTABLE_QIO_DASHBOARD.asItem().getDefaultInstance();
        DataComponentPatch patch = turtle.getUpgradeData(side);
        // A null or empty patch leaves the default instance, which has no QIO frequency component,
        // so resolveFrequency on it yields null.
        if (patch != null && !patch.isEmpty()) {
            base.applyComponentsAndValidate(patch);
        }
        return base;
    }

    @Nullable
    public static QIOFrequency resolveFrequency(ITurtleAccess turtle, TurtleSide side) {
        ItemStack stack = dashboardStackFromTurtle(turtle, side);
        return resolveFrequency(stack);
    }

    @Nullable
    public static QIOFrequency resolveFrequency(ItemStack stack) {
        // A stack that never had a frequency stored has no component, which callers treat as
        // unlinked.
        FrequencyAware<QIOFrequency> aware = stack.get(MekanismDataComponents.QIO_FREQUENCY.get());
        if (aware == null) {
            return null;
        }
        // The stored link may still resolve to null, so both overloads can return null.
        return aware.getFrequency(stack, MekanismDataComponents.QIO_FREQUENCY.get());
    }

    /** Same as {@link #resolveFrequency(ItemStack)}. */
    @Nullable
    public static QIOFrequency frequencyFromDashboardStack(ItemStack stack) {
        return resolveFrequency(stack);
    }

    /**
     * Turns an unlinked upgrade into a Lua error with guidance; every item-moving method below
     * starts here, so nothing moves without a frequency.
     */
    public static QIOFrequency requireFrequency(ITurtleAccess turtle, TurtleSide side) throws LuaException {
        QIOFrequency freq = resolveFrequency(turtle, side);
        if (freq == null) {
            throw new LuaException("QIO Dashboard not linked — use setFrequency(name) or linkAdjacent() or equip a pre-linked Portable QIO Dashboard");
        }
        return freq;
    }

    /** Create or reuse the frequency named {@code name} and store it on the turtle upgrade. */
    public static String setFrequency(ITurtleAccess turtle, TurtleSide side, String name, boolean publicFreq) throws LuaException {
        // The blank check runs before trimming, so a name of only spaces is rejected rather than
        // becoming empty.
        if (name == null || name.isBlank()) {
            throw new LuaException("Frequency name cannot be empty");
        }
        name = name.trim();
        // The cap is applied after trimming; a 40-character name keeps its first 32 characters.
        if (name.length() > 32) {
            name = name.substring(0, 32);
        }
        // An owner is needed even for public frequencies, because FrequencyAware.create is always
        // given the owner UUID.
        UUID owner = turtle.getOwningPlayer() != null ? turtle.getOwningPlayer().getId() : null;
        if (owner == null) {
            throw new LuaException("Turtle has no owner — cannot create a private frequency");
        }
        SecurityMode mode = publicFreq ? SecurityMode.PUBLIC : SecurityMode.PRIVATE;
        // Public identities carry no owner, so the same public name resolves to one shared
        // frequency; private identities are keyed to this owner's UUID.
        UUID identityOwner = publicFreq ? null : owner;
        Frequency.FrequencyIdentity identity = new Frequency.FrequencyIdentity(name, mode, identityOwner);
        FrequencyAware<QIOFrequency> aware = FrequencyAware.create(FrequencyType.QIO, identity, owner);
        writeFrequencyToUpgrade(turtle, side, aware);
        QIOFrequency freq = aware.frequency().orElse(null);
        // Falls back to the trimmed, truncated name when create did not resolve a frequency
        // object.
        return freq != null ? freq.getName() : name;
    }

    /** Same identity rules as {@link #setFrequency}, applied to an item stack instead of a turtle. */
    public static String setFrequencyOnStack(ItemStack stack, UUID owner, String name, boolean publicFreq) throws LuaException {
        if (name == null || name.isBlank()) {
            throw new LuaException("Frequency name cannot be empty");
        }
        // Unlike setFrequency, the owner is supplied by the caller and checked before the name is
        // trimmed.
        if (owner == null) {
            throw new LuaException("Owner required for frequency");
        }
        name = name.trim();
        if (name.length() > 32) {
            name = name.substring(0, 32);
        }
        SecurityMode mode = publicFreq ? SecurityMode.PUBLIC : SecurityMode.PRIVATE;
        UUID identityOwner = publicFreq ? null : owner;
        Frequency.FrequencyIdentity identity = new Frequency.FrequencyIdentity(name, mode, identityOwner);
        FrequencyAware<QIOFrequency> aware = FrequencyAware.create(FrequencyType.QIO, identity, owner);
        // The caller's stack is changed in place; no copy is made.
        stack.set(MekanismDataComponents.QIO_FREQUENCY.get(), aware);
        QIOFrequency freq = aware.frequency().orElse(null);
        return freq != null ? freq.getName() : name;
    }

    /** Copy frequency from an adjacent Mekanism QIO Dashboard block into the turtle upgrade. */
    public static String linkAdjacent(ITurtleAccess turtle, TurtleSide side) throws LuaException {
        // A ServerLevel is needed for the server player list used by ownerCanAccess.
        if (!(turtle.getLevel() instanceof ServerLevel level)) {
            throw new LuaException("World not ready");
        }
        BlockPos pos = turtle.getPosition();
        UUID owner = turtle.getOwningPlayer() != null ? turtle.getOwningPlayer().getId() : null;
        // Directions are checked in enum order (down, up, north, south, west, east), and the first
        // dashboard with an accessible frequency wins.
        for (Direction d : Direction.values()) {
            BlockEntity be = level.getBlockEntity(pos.relative(d));
            if (be instanceof TileEntityQIODashboard dash) {
                QIOFrequency freq = dash.getFrequency();
                // Dashboards without a frequency, or with one the owner may not use, are skipped
                // instead of failing the call.
                if (freq != null && ownerCanAccess(level, owner, freq)) {
                    writeFrequencyToUpgrade(turtle, side, new FrequencyAware<>(freq));
                    return freq.getName();
                }
            }
        }
        // Also thrown when dashboards are adjacent but none is usable by the turtle's owner.
        throw new LuaException("No adjacent QIO Dashboard with a frequency found");
    }

    /**
     * Public or ownerless frequencies are open to all. With no owner UUID only those pass. An
     * online owner gets the full playerCanAccess check, including the operator bypass. An offline
     * owner passes only on an exact UUID match.
     */
    private static boolean ownerCanAccess(ServerLevel level, @Nullable UUID owner, QIOFrequency frequency) {
        if (frequency.getSecurity() == SecurityMode.PUBLIC || frequency.getOwner() == null) {
            return true;
        }
        if (owner == null) {
            return false;
        }
        Player player = level.getServer().getPlayerList().getPlayer(owner);
        if (player != null) {
            return playerCanAccess(player, frequency);
        }
        return owner.equals(frequency.getOwner());
    }

    /** Copy link + flash data from a Mekanism Portable QIO Dashboard stack. */
    public static boolean linkFromDashboardStack(ITurtleAccess turtle, TurtleSide side, ItemStack dashboard) {
        // Any other item returns false rather than throwing, so callers can treat it as not
        // handled.
        if (!dashboard.is(MekanismItems.PORTABLE_QIO_DASHBOARD.get())) {
            return false;
        }
        FrequencyAware<QIOFrequency> aware = dashboard.get(MekanismDataComponents.QIO_FREQUENCY.get());
        // A component that holds neither a live frequency nor an identity counts as unlinked.
        if (aware == null || (aware.frequency().isEmpty() && aware.identity().isEmpty())) {
            return false;
        }
        // The frequency is written first, and the upgrade data is then read back, so the flash
        // flag is added on top of the new link instead of replacing it.
        writeFrequencyToUpgrade(turtle, side, aware);
        Boolean flash = dashboard.get(ModDataComponents.HAS_FLASH_DRIVE.get());
        // When the dashboard has no flash flag, whatever flash flag the upgrade already had is
        // kept, because writeFrequencyToUpgrade preserves it.
        if (Boolean.TRUE.equals(flash)) {
            ItemStack cur = dashboardStackFromTurtle(turtle, side);
            cur.set(ModDataComponents.HAS_FLASH_DRIVE.get(), true);
            turtle.setUpgradeData(side, componentsFromDashboardStack(cur));
        }
        return true;
    }

    /**
     * Read-modify-write on the rebuilt stack, so flash-drive components already on the upgrade
     * survive a relink.
     */
    public static void writeFrequencyToUpgrade(ITurtleAccess turtle, TurtleSide side, FrequencyAware<QIOFrequency> aware) {
        ItemStack stack = dashboardStackFromTurtle(turtle, side);
        stack.set(MekanismDataComponents.QIO_FREQUENCY.get(), aware);
        turtle.setUpgradeData(side, componentsFromDashboardStack(stack));
    }

    /**
     * Only the QIO frequency, HAS_FLASH_DRIVE and FLASH_DRIVE_ID components are copied; anything
     * else on the stack is not stored in the upgrade data.
     */
    public static DataComponentPatch componentsFromDashboardStack(ItemStack stack) {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        var freqType = MekanismDataComponents.QIO_FREQUENCY.get();
        FrequencyAware<QIOFrequency> aware = stack.get(freqType);
        if (aware != null) {
            builder.set(freqType, aware);
        }
        Boolean flash = stack.get(ModDataComponents.HAS_FLASH_DRIVE.get());
        if (flash != null) {
            builder.set(ModDataComponents.HAS_FLASH_DRIVE.get(), flash);
        }
        UUID flashId = stack.get(ModDataComponents.FLASH_DRIVE_ID.get());
        if (flashId != null) {
            builder.set(ModDataComponents.FLASH_DRIVE_ID.get(), flashId);
        }
        return builder.build();
    }

    /**
     * The operator check (permission level 2) comes before ownership, so operators reach private
     * frequencies.
     */
    public static boolean playerCanAccess(@Nullable Player player, QIOFrequency frequency) {
        if (player == null || frequency == null) {
            return false;
        }
        if (player.hasPermissions(2)) {
            return true;
        }
        UUID owner = frequency.getOwner();
        SecurityMode mode = frequency.getSecurity();
        // An ownerless frequency is treated the same as a public one.
        if (mode == SecurityMode.PUBLIC || owner == null) {
            return true;
        }
        return owner.equals(player.getUUID());
    }

    /**
     * Fails on a bad id before scanning. It then sums every stored entry whose item matches,
     * whatever its components, so two separate enchanted-sword entries of count 1 give 2.
     */
    public static long getStored(QIOFrequency frequency, String itemId) throws LuaException {
        Item item = parseItem(itemId);
        // A one-element array lets the lambda add to a total it could not reassign as a local.
        long[] total = {0};
        frequency.forAllStored((stack, count) -> {
            if (stack.getItem() == item) {
                total[0] += count;
            }
        });
        return total[0];
    }

    /**
     * LinkedHashMap keeps the key order stable in the table Lua receives.
     */
    public static Map<String, Object> capacity(QIOFrequency frequency) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("usedCount", frequency.getTotalItemCount());
        map.put("totalCount", frequency.getTotalItemCountCapacity());
        map.put("usedTypes", frequency.getTotalItemTypes(false));
        map.put("totalTypes", frequency.getTotalItemTypeCapacity());
        return map;
    }

    /**
     * index counts every entry forAllStored visits, so offset is zero-based in that iteration
     * order. With offset 10 and limit 5, entries 10 to 14 are returned. Later entries are still
     * visited but ignored, and a limit of 0 or less gives an empty list.
     */
    public static List<Map<String, Object>> listItems(QIOFrequency frequency, int offset, int limit) {
        List<Map<String, Object>> out = new ArrayList<>();
        int[] index = {0};
        frequency.forAllStored((stack, count) -> {
            int i = index[0]++;
            if (i < offset) {
                return;
            }
            if (out.size() >= limit) {
                return;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            row.put("count", count);
            out.add(row);
        });
        return out;
    }

    /**
     * The frequency check comes before the count check, so an unlinked turtle throws even for a
     * count of 0.
     */
    public static long importFromTurtle(ITurtleAccess turtle, TurtleSide side, int slot1Based, int count) throws LuaException {
        QIOFrequency frequency = requireFrequency(turtle, side);
        if (count <= 0) {
            return 0;
        }
        int slot = slot1Based - 1;
        long moved = 0;
        // At most 64 insert attempts; each attempt either moves items or leaves the loop.
        for (int guard = 0; guard < 64; guard++) {
            ItemStack stack = turtle.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                break;
            }
            // The amount still wanted, capped by what the slot holds. moved never exceeds count,
            // so the int cast cannot truncate.
            int want = Math.min(count - (int) moved, stack.getCount());
            if (want <= 0) {
                break;
            }
            // Inserting a copy means the slot shrinks only by what the frequency accepted. With a
            // stack of 40 and a count of 30, if 25 are accepted, leftover is 5 and the slot keeps
            // 15; the next pass retries with 5.
            ItemStack toInsert = stack.copy();
            toInsert.setCount(want);
            ItemStack leftover = frequency.addItem(toInsert);
            int inserted = want - leftover.getCount();
            // Nothing accepted, typically a full frequency, ends the loop.
            if (inserted <= 0) {
                break;
            }
            stack.shrink(inserted);
            turtle.getInventory().setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
            moved += inserted;
            if (moved >= count) {
                break;
            }
        }
        return moved;
    }

    /**
     * A positive slot1Based fills just that slot (up to 64 passes). Otherwise items are spread
     * over matching and then empty slots until count is met or no slot fits.
     */
    public static long exportToTurtle(ITurtleAccess turtle, TurtleSide side, String itemId, int count, int slot1Based)
            throws LuaException {
        QIOFrequency frequency = requireFrequency(turtle, side);
        if (count <= 0) {
            return 0;
        }
        Item item = parseItem(itemId);
        long moved = 0;
        int remaining = count;

        if (slot1Based > 0) {
            int slot = slot1Based - 1;
            // An out-of-range slot returns 0 silently instead of throwing.
            if (slot < 0 || slot >= turtle.getInventory().getContainerSize()) {
                return 0;
            }
            int guard = 0;
            while (remaining > 0 && guard < 64) {
                ItemStack existing = turtle.getInventory().getItem(slot);
                // A slot holding a different item blocks the export entirely.
                if (!existing.isEmpty() && existing.getItem() != item) {
                    break;
                }
                // An empty slot gets the plain item's max stack size, for example 16 for ender
                // pearls. A filled slot gets only its remaining room.
                int space = existing.isEmpty() ? new ItemStack(item).getMaxStackSize()
                    : (existing.getMaxStackSize() - existing.getCount());
                if (space <= 0) {
                    break;
                }
                int want = Math.min(remaining, space);
                // A filled slot takes only more of its own kind, components included.
                ItemStack extracted = existing.isEmpty() ? QioItemOps.removeByItem(frequency, item, want)
                    : frequency.removeItem(existing.copyWithCount(1), want);
                if (extracted.isEmpty()) {
                    break;
                }
                // Caps placement at the free space in case removal returned more than requested.
                int put = Math.min(extracted.getCount(), space);
                if (put <= 0) {
                    // If nothing fits, the whole extracted stack goes back to the frequency.
                    frequency.addItem(extracted);
                    break;
                }
                if (existing.isEmpty()) {
                    // Placing a copy keeps extracted intact, so its surplus can still be returned
                    // below.
                    ItemStack place = extracted.copy();
                    place.setCount(put);
                    turtle.getInventory().setItem(slot, place);
                } else {
                    existing.grow(put);
                    turtle.getInventory().setItem(slot, existing);
                }
                // Any surplus beyond what was placed goes back to the frequency.
                extracted.shrink(put);
                if (!extracted.isEmpty()) {
                    frequency.addItem(extracted);
                }
                moved += put;
                remaining -= put;
                guard++;
            }
            // Single-item exact moves, such as the ones craftShaped makes, are not logged; larger
            // or short transfers are.
            if (count > 1 || moved != count) {
                LorvivioMekaCC.LOGGER.info("[mekacc] exportToTurtle slot={} want={} moved={} item={}", slot1Based, count, moved, itemId);
            }
            return moved;
        }

        // Merges into a slot already holding the stored kind that comes out next (components
        // included) before using an empty one, and stops when neither exists. Each pass either moves at least one item or exits.
        while (remaining > 0) {
            int slot = QioItemOps.findMergeSlot(turtle, QioItemOps.findStoredVariant(frequency, item));
            if (slot < 0) {
                slot = QioItemOps.findEmptySlot(turtle);
            }
            if (slot < 0) {
                break;
            }
            ItemStack existing = turtle.getInventory().getItem(slot);
            // Same space rule as the fixed-slot path.
            int space = existing.isEmpty() ? new ItemStack(item).getMaxStackSize()
                : (existing.getMaxStackSize() - existing.getCount());
            if (space <= 0) {
                break;
            }
            int want = Math.min(remaining, space);
            // Asks for at most want items, which is no more than space.
            ItemStack extracted = QioItemOps.removeByItem(frequency, item, want);
            if (extracted.isEmpty()) {
                break;
            }
            // The whole extracted stack is placed, with no surplus return, on the basis that
            // removeByItem was asked for no more than the slot can hold.
            int put = extracted.getCount();
            if (existing.isEmpty()) {
                turtle.getInventory().setItem(slot, extracted);
            } else {
                existing.grow(put);
                turtle.getInventory().setItem(slot, existing);
            }
            moved += put;
            remaining -= put;
        }
        return moved;
    }

    /**
     * Every non-empty slot is offered to the frequency. Whatever it refuses stays in that slot,
     * and a full frequency raises no error.
     */
    public static void depositAllFromTurtle(ITurtleAccess turtle, TurtleSide side) throws LuaException {
        QIOFrequency frequency = requireFrequency(turtle, side);
        for (int i = 0; i < turtle.getInventory().getContainerSize(); i++) {
            ItemStack stack = turtle.getInventory().getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            // A copy is offered, and the slot is replaced only after the result is known.
            ItemStack leftover = frequency.addItem(stack.copy());
            if (leftover.isEmpty()) {
                turtle.getInventory().setItem(i, ItemStack.EMPTY);
            } else {
                turtle.getInventory().setItem(i, leftover);
            }
        }
    }

    /**
     * Pull recipe inputs from the QIO into craft slots, then craft with the normal turtle recipe handler.
     * Non-craft slots (4, 8, 12–16) must be empty before the craft runs.
     */
    public static boolean craftShaped(ITurtleAccess turtle, TurtleSide side, Map<Integer, String> layout)
            throws LuaException {
        // Fails before anything moves if the upgrade is unlinked.
        requireFrequency(turtle, side);
        // Empties the turtle into the QIO first so the grid starts clear. Items the QIO refuses
        // stay behind and can trip the non-craft check below.
        depositAllFromTurtle(turtle, side);

        // Layout keys are 1-based turtle slots. Blank values leave that slot empty.
        for (Map.Entry<Integer, String> e : layout.entrySet()) {
            int slot1 = e.getKey();
            String itemId = e.getValue();
            if (itemId == null || itemId.isBlank()) {
                continue;
            }
            // Each failure path deposits everything back before throwing, so the turtle is not
            // left holding half a recipe.
            if (slot1 < 1 || slot1 > 16) {
                depositAllFromTurtle(turtle, side);
                throw new LuaException("Invalid craft slot: " + slot1);
            }
            // Exactly one item is exported into the named slot.
            long moved = exportToTurtle(turtle, side, itemId.trim(), 1, slot1);
            if (moved < 1) {
                depositAllFromTurtle(turtle, side);
                throw new LuaException("Could not place " + itemId + " into slot " + slot1 + " (missing from QIO or slot blocked)");
            }
            ItemStack inSlot = turtle.getInventory().getItem(slot1 - 1);
            // The text comparison fails for shorthand such as "coal". The fallback then compares
            // parsed items, and "coal" parses to minecraft:coal through the default namespace.
            if (inSlot.isEmpty() || !BuiltInRegistries.ITEM.getKey(inSlot.getItem()).toString().equals(itemId.trim())) {
                Item expected = parseItem(itemId.trim());
                if (inSlot.isEmpty() || inSlot.getItem() != expected) {
                    depositAllFromTurtle(turtle, side);
                    throw new LuaException("Slot " + slot1 + " did not receive " + itemId);
                }
            }
        }

        // Slots 1 to 3, 5 to 7 and 9 to 11 form the 3x3 grid at the top-left of the 4x4 inventory.
        // The boolean array has 17 entries so it can be indexed by 1-based slot.
        int[] craftSlots = { 1, 2, 3, 5, 6, 7, 9, 10, 11 };
        boolean[] isCraft = new boolean[17];
        for (int s : craftSlots) {
            isCraft[s] = true;
        }
        for (int s = 1; s <= 16; s++) {
            if (!isCraft[s] && !turtle.getInventory().getItem(s - 1).isEmpty()) {
                depositAllFromTurtle(turtle, side);
                throw new LuaException("Non-craft slot " + s + " is not empty before craft");
            }
        }

        // Runs ComputerCraft's turtle craft command with a limit of 1. On failure the ingredients
        // are sent back to the QIO and false is returned.
        TurtleCraftCommand craft = new TurtleCraftCommand(1);
        var result = craft.execute(turtle);
        if (!result.isSuccess()) {
            depositAllFromTurtle(turtle, side);
            return false;
        }
        return true;
    }

    /**
     * Pull burnable items from the QIO into turtle inventory slots and use them as fuel.
     * Iterates every fuel type stored in the QIO frequency (with config preferences first).
     */
    public static Map<String, Object> refuelFromQio(ITurtleAccess turtle, TurtleSide side, int maxItems) throws LuaException {
        QIOFrequency frequency = requireFrequency(turtle, side);
        Map<String, Object> map = new LinkedHashMap<>();
        // Turtles that need no fuel get "unlimited" strings and no fuelBefore key.
        if (!turtle.isFuelNeeded()) {
            map.put("fuelAdded", 0);
            map.put("itemsUsed", 0);
            map.put("fuelLevel", "unlimited");
            map.put("fuelLimit", "unlimited");
            return map;
        }
        int fuelBefore = turtle.getFuelLevel();
        int fuelLimit = turtle.getFuelLimit();
        // A maxItems of 0 or less means no item cap.
        int itemsBudget = maxItems <= 0 ? Integer.MAX_VALUE : maxItems;
        int itemsUsed = 0;
        int fuelAdded = 0;

        // The LinkedHashSet drops duplicates while keeping the first position. With preferBlocks
        // and a config of ["minecraft:coal", "minecraft:coal_block"], the order becomes
        // coal_block, then coal.
        LinkedHashSet<String> order = new LinkedHashSet<>();
        List<? extends String> configured = Config.PREFERRED_FUEL_ITEMS.get();
        boolean preferBlocks = Config.PREFER_FUEL_BLOCKS.get();
        if (preferBlocks) {
            for (String id : configured) {
                if (id != null && id.endsWith("_block")) {
                    order.add(id);
                }
            }
        }
        for (String id : configured) {
            if (id != null && !id.isBlank()) {
                order.add(id.trim());
            }
        }
        // The built-in list is used only when the config contributes no ids.
        if (order.isEmpty()) {
            order.add("minecraft:coal_block");
            order.add("minecraft:lava_bucket");
            order.add("minecraft:blaze_rod");
            order.add("minecraft:coal");
            order.add("minecraft:charcoal");
            order.add("minecraft:dried_kelp_block");
            order.add("minecraft:stick");
        }

        // Every burnable item stored in the frequency is appended after the preferences, so
        // anything burnable in the QIO is eventually tried.
        frequency.forAllStored((stack, count) -> {
            if (count > 0 && QioItemOps.getBurnTime(stack) > 0) {
                order.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            }
        });

        for (String itemId : order) {
            if (itemsBudget <= 0 || turtle.getFuelLevel() >= fuelLimit) {
                break;
            }
            Item item = parseItem(itemId);
            ItemStack probe = new ItemStack(item);
            // Ids whose items do not burn are skipped.
            if (QioItemOps.getBurnTime(probe) <= 0) {
                continue;
            }
            // available is a local countdown, so this fuel type stops after that many pulls even
            // if the stored count changes.
            long available = frequency.getStored(probe);
            while (itemsBudget > 0 && turtle.getFuelLevel() < fuelLimit && available > 0) {
                // An empty slot is preferred; otherwise a slot already holding this item is used.
                int slot = QioItemOps.findEmptySlot(turtle);
                if (slot < 0) {
                    slot = QioItemOps.findSlotWith(turtle, item);
                }
                if (slot < 0) {
                    break;
                }
                // One item per pass, so each refuel gain and each budget step count a single item.
                ItemStack extracted = frequency.removeItem(new ItemStack(item, 1), 1);
                if (extracted.isEmpty()) {
                    break;
                }
                available--;
                ItemStack existing = turtle.getInventory().getItem(slot);
                if (existing.isEmpty()) {
                    turtle.getInventory().setItem(slot, extracted);
                } else if (ItemStack.isSameItemSameComponents(existing, extracted)
                    && existing.getCount() < existing.getMaxStackSize()) {
                    existing.grow(1);
                    turtle.getInventory().setItem(slot, existing);
                } else {
                    frequency.addItem(extracted);
                    break;
                }
                ItemStack inSlot = turtle.getInventory().getItem(slot);
                // Refuels from the slot with a limit of 1. An empty result means nothing accepted
                // the item, and the whole slot, including any items already there, is sent to the
                // QIO.
                OptionalInt fuelOpt = TurtleRefuelHandlers.refuel(turtle, inSlot, slot, 1);
                if (fuelOpt.isEmpty()) {
                    ItemStack leftover = turtle.getInventory().getItem(slot);
                    if (!leftover.isEmpty()) {
                        frequency.addItem(leftover.copy());
                        turtle.getInventory().setItem(slot, ItemStack.EMPTY);
                    }
                    break;
                }
                int gained = fuelOpt.getAsInt();
                if (gained <= 0) {
                    break;
                }
                // The gained amount is added through addFuel and counted toward the totals
                // reported below.
                turtle.addFuel(gained);
                fuelAdded += gained;
                itemsUsed++;
                itemsBudget--;
            }
        }

        map.put("fuelAdded", fuelAdded);
        map.put("itemsUsed", itemsUsed);
        map.put("fuelLevel", turtle.getFuelLevel());
        map.put("fuelLimit", fuelLimit);
        map.put("fuelBefore", fuelBefore);
        return map;
    }

    /**
     * ResourceLocation.parse throws on malformed ids such as ones with uppercase letters or
     * spaces; that becomes a Lua error.
     */
    public static Item parseItem(String itemId) throws LuaException {
        ResourceLocation id;
        try {
            id = ResourceLocation.parse(itemId);
        } catch (Exception e) {
            throw new LuaException("Invalid item id: " + itemId);
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        // The item registry returns air for unknown ids, so air here means the id is not
        // registered.
        if (item == null || item == Items.AIR) {
            throw new LuaException("Unknown item: " + itemId);
        }
        return item;
    }

    /** Delegates to {@link QioFrequencyOps}. */
    public static String frequencyName(@Nullable Frequency frequency) {
        return QioFrequencyOps.frequencyName(frequency);
    }

    /**
     * These wrappers let callers reach the frequency helpers through QIOAccess.
     */
    public static String frequencyIdentityKey(@Nullable QIOFrequency frequency) {
        return QioFrequencyOps.frequencyIdentityKey(frequency);
    }

    @Nullable
    public static QIOFrequency resolveFromIdentityKey(@Nullable String key) {
        return QioFrequencyOps.resolveFromIdentityKey(key);
    }

    public static boolean isLiveFrequency(@Nullable QIOFrequency f) {
        return QioFrequencyOps.isLiveFrequency(f);
    }

    /**
     * Three accessors on the dashboard are tried in turn, and the first live frequency is
     * returned. Any Throwable from the second or third is swallowed so the search continues. The
     * first non-null but non-live result is remembered as a fallback.
     */
    @Nullable
    public static QIOFrequency frequencyFromDashboardTile(@Nullable TileEntityQIODashboard dash) {
        if (dash == null) {
            return null;
        }
        QIOFrequency f = dash.getFrequency();
        if (isLiveFrequency(f)) {
            return f;
        }
        try {
            QIOFrequency g = dash.getQIOFrequency();
            if (isLiveFrequency(g)) {
                return g;
            }
            if (g != null && f == null) {
                f = g;
            }
        } catch (Throwable ignored) {}
        try {
            QIOFrequency c = dash.getFrequencyComponent().getFrequency(FrequencyType.QIO);
            if (isLiveFrequency(c)) {
                return c;
            }
            if (c != null && f == null) {
                f = c;
            }
        } catch (Throwable ignored) {}
        // A remembered but non-live frequency is looked up again by its identity key. If that also
        // fails, the stale candidate, or null, is returned.
        if (f != null) {
            QIOFrequency viaKey = resolveFromIdentityKey(frequencyIdentityKey(f));
            if (isLiveFrequency(viaKey)) {
                return viaKey;
            }
        }
        return f;
    }
}
