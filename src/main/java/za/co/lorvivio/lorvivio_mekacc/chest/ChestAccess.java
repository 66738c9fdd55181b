package za.co.lorvivio.lorvivio_mekacc.chest;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.turtle.ITurtleAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;

/**
 * Adjacent-chest I/O for turtles. We resolve the neighbor block, ask for an
 * {@link IItemHandler} capability on it, and call extractItem / insertItem.
 */
public final class ChestAccess {

    /**
     * Static helpers only; the private constructor blocks instances.
     */
    private ChestAccess() {}

    /** Resolves a relative (front/back/left/right/top/bottom) or absolute side name to a direction. */
    public static Direction resolveSide(ITurtleAccess turtle, String sideName) throws LuaException {
        // Null and blank input fail before the turtle is read. Other text is trimmed and
        // lower-cased, so " Front " is accepted.
        if (sideName == null || sideName.isBlank()) {
            throw new LuaException("side is required (front/back/left/right/top/bottom)");
        }
        String s = sideName.trim().toLowerCase();
        Direction facing = turtle.getDirection();
        // Relative names follow the turtle's current facing. A turtle facing north gets east for
        // "right" and west for "left". Compass names ignore facing.
        return switch (s) {
            case "front", "forward" -> facing;
            case "back", "behind" -> facing.getOpposite();
            case "left" -> facing.getCounterClockWise();
            case "right" -> facing.getClockWise();
            case "top", "up" -> Direction.UP;
            case "bottom", "down" -> Direction.DOWN;
            case "north" -> Direction.NORTH;
            case "south" -> Direction.SOUTH;
            case "east" -> Direction.EAST;
            case "west" -> Direction.WEST;
            default -> throw new LuaException("Unknown side: " + sideName);
        };
    }

    /** Adjacent IItemHandler, or null. Server-only; null on client. */
    @Nullable
    private static IItemHandler chestHandler(ITurtleAccess turtle, Direction side) {
        Level level = turtle.getLevel();
        // On the client no handler is returned, so every caller reports 0 moved instead of
        // failing.
        if (!(level instanceof ServerLevel)) {
            return null;
        }
        BlockPos pos = turtle.getPosition().relative(side);
        // The chest face to query is the one touching the turtle, which is opposite to the
        // direction from the turtle to the chest.
        Direction intoChest = side.getOpposite();
        // Try the face toward the turtle first, then the sideless handler.
        IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, intoChest);
        if (h == null) {
            h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        }
        return h;
    }

    private static boolean itemMatches(ItemStack stack, Item want) {
        return !stack.isEmpty() && stack.getItem() == want;
    }

    private static boolean itemMatchesId(ItemStack stack, String itemId) {
        if (stack.isEmpty() || itemId == null) {
            return false;
        }
        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null && key.toString().equals(itemId);
    }

    /**
     * Pull items from the chest into the turtle. If {@code slot1Based} is 1..size, items go into that slot;
     * otherwise first compatible merge slot, then first empty slot.
     *
     * @return items moved into the turtle
     */
    public static long exportToTurtle(ITurtleAccess turtle, String sideName, String itemId, int count, int slot1Based)
            throws LuaException {
        // A non-positive count returns 0 before the side is checked, so a bad side name raises no
        // error here.
        if (count <= 0) {
            return 0L;
        }
        Direction side = resolveSide(turtle, sideName);
        IItemHandler chest = chestHandler(turtle, side);
        if (chest == null) {
            return 0L;
        }
        Item want = QIOAccess.parseItem(itemId.trim());
        long moved = 0L;
        int remaining = count;
        while (remaining > 0) {
            int dest;
            // A positive slot number pins every pull to that one slot. Zero or negative lets each
            // pass pick a merge slot, then an empty one. Each pass fills at most one turtle stack.
            if (slot1Based > 0) {
                dest = slot1Based - 1;
                // A slot past the turtle's size, or one holding a different item, ends the loop
                // with whatever has already moved.
                if (dest < 0 || dest >= turtle.getInventory().getContainerSize()) {
                    break;
                }
                ItemStack existing = turtle.getInventory().getItem(dest);
                if (!existing.isEmpty() && existing.getItem() != want) {
                    break;
                }
                // Free room in the target: empty means a full stack of the wanted item; 40 of 64
                // leaves 24.
                int space = existing.isEmpty() ? new ItemStack(want).getMaxStackSize() : existing.getMaxStackSize() - existing.getCount();
                if (space <= 0) {
                    break;
                }
                int wantNow = Math.min(remaining, space);
                ItemStack pulled = extractStackFromChest(chest, want, wantNow, existing);
                // The chest has none left, so the loop stops even if count is unmet.
                if (pulled.isEmpty()) {
                    break;
                }
                int put = pulled.getCount();
                if (existing.isEmpty()) {
                    turtle.getInventory().setItem(dest, pulled);
                } else {
                    existing.grow(put);
                    turtle.getInventory().setItem(dest, existing);
                }
                moved += put;
                remaining -= put;
                continue;
            }
            // Partly filled stacks of what the chest gives first (components included) come before
            // empty slots, so split stacks are topped up first.
            dest = findTurtleMerge(turtle, firstInChest(chest, want));
            if (dest < 0) {
                dest = findTurtleEmpty(turtle);
            }
            if (dest < 0) {
                break;
            }
            ItemStack existing = turtle.getInventory().getItem(dest);
            int space = existing.isEmpty()
                    ? new ItemStack(want).getMaxStackSize()
                    : existing.getMaxStackSize() - existing.getCount();
            // With count 100 and an empty slot, this pass pulls up to 64 and the next pass finds
            // another slot for the rest.
            int wantNow = Math.min(remaining, space);
            ItemStack pulled = extractStackFromChest(chest, want, wantNow, existing);
            if (pulled.isEmpty()) {
                break;
            }
            int put = pulled.getCount();
            if (existing.isEmpty()) {
                turtle.getInventory().setItem(dest, pulled);
            } else {
                existing.grow(put);
                turtle.getInventory().setItem(dest, existing);
            }
            moved += put;
            remaining -= put;
        }
        return moved;
    }

    /**
     * Push items from a turtle slot into the chest.
     *
     * @param slot1Based 1-based turtle slot
     * @param count      0 = whole stack in that slot
     * @return items moved into the chest
     */
    public static long importFromTurtle(ITurtleAccess turtle, String sideName, int slot1Based, int count)
            throws LuaException {
        Direction side = resolveSide(turtle, sideName);
        IItemHandler chest = chestHandler(turtle, side);
        if (chest == null) {
            return 0L;
        }
        int slot = slot1Based - 1;
        if (slot < 0 || slot >= turtle.getInventory().getContainerSize()) {
            return 0L;
        }
        ItemStack stack = turtle.getInventory().getItem(slot);
        if (stack.isEmpty()) {
            return 0L;
        }
        // Zero or less means the whole stack, and larger requests are clamped. For a stack of 10,
        // count 32 inserts 10.
        int want = count <= 0 ? stack.getCount() : Math.min(count, stack.getCount());
        // A copy is offered so the turtle's stack only shrinks by what the chest actually
        // accepted.
        ItemStack toInsert = stack.copy();
        toInsert.setCount(want);
        ItemStack leftover = ItemHandlerHelper.insertItem(chest, toInsert, false);
        int inserted = want - leftover.getCount();
        if (inserted <= 0) {
            return 0L;
        }
        stack.shrink(inserted);
        // A drained slot is set to the shared empty stack.
        turtle.getInventory().setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        return inserted;
    }

    /** Sum of stack sizes matching {@code itemId} across the adjacent chest's slots. */
    public static long countInChest(ITurtleAccess turtle, String sideName, String itemId) throws LuaException {
        Direction side = resolveSide(turtle, sideName);
        IItemHandler chest = chestHandler(turtle, side);
        if (chest == null) {
            return 0L;
        }
        Item want = QIOAccess.parseItem(itemId.trim());
        long total = 0L;
        // Matching is by item type only, so stacks with different components are summed together.
        for (int i = 0; i < chest.getSlots(); i++) {
            ItemStack s = chest.getStackInSlot(i);
            if (itemMatches(s, want)) {
                total += s.getCount();
            }
        }
        return total;
    }

    /** Pulls up to amount of the item; when like is not empty, only stacks with its components. */
    private static ItemStack extractStackFromChest(IItemHandler chest, Item want, int amount, ItemStack like) {
        ItemStack out = ItemStack.EMPTY;
        int left = amount;
        for (int i = 0; i < chest.getSlots() && left > 0; i++) {
            ItemStack in = chest.getStackInSlot(i);
            if (!itemMatches(in, want) || !like.isEmpty() && !ItemStack.isSameItemSameComponents(in, like)) {
                continue;
            }
            // Simulate first to learn how many this slot will give, then take exactly that amount
            // for real.
            ItemStack sim = chest.extractItem(i, left, true);
            if (sim.isEmpty()) {
                continue;
            }
            ItemStack real = chest.extractItem(i, sim.getCount(), false);
            if (real.isEmpty()) {
                continue;
            }
            // The result starts as the first real stack. Later stacks merge only if item and
            // components match. A mismatch goes back into the chest and is not counted against the
            // amount.
            if (out.isEmpty()) {
                out = real;
            } else if (ItemStack.isSameItemSameComponents(out, real)) {
                out.grow(real.getCount());
            } else {
                ItemHandlerHelper.insertItem(chest, real, false);
                continue;
            }
            left -= real.getCount();
        }
        return out;
    }

    /** The first stack of the item in the chest, the one a pull takes first, or EMPTY. */
    private static ItemStack firstInChest(IItemHandler chest, Item want) {
        for (int i = 0; i < chest.getSlots(); i++) {
            if (itemMatches(chest.getStackInSlot(i), want)) {
                return chest.getStackInSlot(i);
            }
        }
        return ItemStack.EMPTY;
    }

    private static int findTurtleMerge(ITurtleAccess turtle, ItemStack like) {
        for (int i = 0; i < turtle.getInventory().getContainerSize(); i++) {
            ItemStack s = turtle.getInventory().getItem(i);
            // A slot qualifies only with the same item and components and room below its max
            // stack size.
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, like) && s.getCount() < s.getMaxStackSize()) {
                return i;
            }
        }
        return -1;
    }

    private static int findTurtleEmpty(ITurtleAccess turtle) {
        for (int i = 0; i < turtle.getInventory().getContainerSize(); i++) {
            if (turtle.getInventory().getItem(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }
}
