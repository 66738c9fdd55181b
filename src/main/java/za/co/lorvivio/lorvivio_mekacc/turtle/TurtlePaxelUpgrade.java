package za.co.lorvivio.lorvivio_mekacc.turtle;

import dan200.computercraft.api.turtle.AbstractTurtleUpgrade;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleCommandResult;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.api.turtle.TurtleUpgradeType;
import dan200.computercraft.api.turtle.TurtleVerb;
import dan200.computercraft.api.upgrades.UpgradeType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

import za.co.lorvivio.lorvivio_mekacc.registry.ModItems;
import za.co.lorvivio.lorvivio_mekacc.registry.ModUpgradeTypes;

/**
 * Lets a turtle equipped with the diamond paxel break the block in front of it.
 *
 * The drops are computed as if the block were mined with the paxel item, then the block is
 * destroyed. The dropped items are stored in the turtle's inventory (or dropped at its position if
 * full).
 */
public class TurtlePaxelUpgrade extends AbstractTurtleUpgrade {

    /**
     * The iconStack argument never reaches the superclass; the crafting item is always whatever
     * liveCraftingItem returns at construction time.
     */
    public TurtlePaxelUpgrade(ItemStack iconStack) {

        // The passed stack is ignored; the paxel item is resolved from the registry instead.
        super(TurtleUpgradeType.TOOL, "upgrade.lorvivio_mekacc.diamond_paxel.adjective", liveCraftingItem());
    }

    /**
     * The paxel is looked up fresh on each call. If that lookup throws for any reason, an empty
     * stack is returned instead of propagating the error.
     */
    private static ItemStack liveCraftingItem() {

        try {

            return new ItemStack(ModItems.DIAMOND_PAXEL.get());
        } catch (Throwable t) {

            return ItemStack.EMPTY;
        }
    }

    @Override
    public UpgradeType<? extends TurtlePaxelUpgrade> getType() {

        return ModUpgradeTypes.DIAMOND_PAXEL.get();
    }

    @Override
    public boolean isItemSuitable(final ItemStack stack) {

        if (stack == null || stack.isEmpty()) {

            return false;
        }

        // Matching the item directly is tried first. If the lookup throws, the registry-name
        // comparison below still identifies the paxel by its key.
        try {

            if (stack.is(ModItems.DIAMOND_PAXEL.get())) {

                return true;
            }
        } catch (Throwable ignored) {
            // fall through to registry-name check
        }

        final ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());

        return key != null && "lorvivio_mekacc".equals(key.getNamespace()) && "diamond_paxel".equals(key.getPath());
    }

    @Override
    public @NotNull TurtleCommandResult useTool(@NotNull ITurtleAccess turtle, @NotNull TurtleSide side, @NotNull TurtleVerb verb, @NotNull Direction direction) {

        // Digging only runs on a server level. Any other level reports failure without touching
        // blocks.
        if (!(turtle.getLevel() instanceof ServerLevel level)) {
            return TurtleCommandResult.failure("World not ready");
        }

        final BlockPos pos = turtle.getPosition().relative(direction);
        final BlockState state = level.getBlockState(pos);

        // Air and blocks with a negative destroy speed (unbreakable) are rejected before the verb
        // is checked, so an attack on them also reports "Nothing to dig".
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) {

            return TurtleCommandResult.failure("Nothing to dig");
        }

        // Attacking never succeeds; only the dig verb can break a block.
        if (verb == TurtleVerb.ATTACK) {

            return TurtleCommandResult.failure("No target");
        }

        if (!canPaxelMine(state)) {

            return TurtleCommandResult.failure("Cannot break block");
        }

        // The block entity is read before the block is destroyed, because drops such as stored
        // contents depend on it and destroying removes it.
        final BlockEntity be = level.getBlockEntity(pos);
        final ItemStack tool = liveCraftingItem();

        // Gather what the block would drop when mined with the paxel.
        final List<ItemStack> drops = Block.getDrops(state, level, pos, be, null, tool);

        // Passing false stops the world spawning its own drops. The drops gathered above are
        // delivered by storeOrDrop instead, so nothing is produced twice.
        final boolean broken = level.destroyBlock(pos, false, null);

        // If destroyBlock reports no change, the block is forced to air with a full update. The
        // drops are still delivered either way.
        if (!broken) {

            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        for (final ItemStack drop : drops) {

            storeOrDrop(turtle, drop);
        }

        // Success is returned even when the block yielded no drops.
        return TurtleCommandResult.success();
    }

    /**
     * Put a drop into the turtle's inventory, merging into matching stacks first, then any empty
     * slot; anything left over spills onto the ground at the turtle.
     */
    private static void storeOrDrop(final ITurtleAccess turtle, final ItemStack stack) {

        if (stack == null || stack.isEmpty()) {

            return;
        }

        // The caller's stack is copied, so shrinking the remainder never alters the drops list.
        ItemStack remaining = stack.copy();
        final Container inv = turtle.getInventory();
        final int size = inv.getContainerSize();
        // floorMod keeps start in [0, size) even for an out-of-range selection; for example, size
        // 16 with selected slot -1 gives 15. A container size of 0 makes floorMod throw
        // ArithmeticException.
        final int start = Math.floorMod(turtle.getSelectedSlot(), size);

        // First pass: merge into existing matching stacks starting at the selected slot.
        for (int offset = 0; offset < size && !remaining.isEmpty(); offset++) {

            // Slots wrap around. With start 14 and size 16 the order is 14, 15, 0, 1, ..., 13.
            final int slot = (start + offset) % size;
            final ItemStack existing = inv.getItem(slot);

            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, remaining)) {

                // Worked example: max stack 64 and count 60 give space 4, so at most 4 items merge
                // here.
                final int space = existing.getMaxStackSize() - existing.getCount();

                if (space > 0) {

                    final int move = Math.min(space, remaining.getCount());
                    existing.grow(move);
                    remaining.shrink(move);
                    inv.setItem(slot, existing);
                }
            }
        }

        // Second pass: place the remainder into empty slots starting at the selected slot.
        for (int offset = 0; offset < size && !remaining.isEmpty(); offset++) {

            final int slot = (start + offset) % size;

            // The whole remainder goes into the first empty slot found, and the loop ends once it
            // is placed.
            if (inv.getItem(slot).isEmpty()) {

                inv.setItem(slot, remaining.copy());

                remaining = ItemStack.EMPTY;
            }
        }

        // Marked changed once after both passes, even when nothing moved.
        inv.setChanged();

        // Overflow: drop at the turtle's position.
        if (!remaining.isEmpty() && turtle.getLevel() instanceof ServerLevel level) {

            // The overflow spawns at the centre of the turtle's block. Outside a server level the
            // remainder is not spawned.
            final BlockPos p = turtle.getPosition();
            final ItemEntity entity = new ItemEntity(level, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, remaining);

            entity.setDefaultPickUpDelay();
            level.addFreshEntity(entity);
        }
    }

    /**
     * Blocks the paxel can break: anything mineable with a pickaxe, axe, shovel or hoe, or that
     * does not require the correct tool for drops.
     */
    private static boolean canPaxelMine(final BlockState state) {

        // A block with none of the four tool tags is accepted only when it drops without the
        // correct tool.
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || state.is(BlockTags.MINEABLE_WITH_AXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL)
                || state.is(BlockTags.MINEABLE_WITH_HOE)
                || !state.requiresCorrectToolForDrops();
    }
}
