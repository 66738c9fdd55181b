// Stand-in for Minecraft (net.minecraft.world.level.block): written from this mod's callers; not the real class.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;

    private final float destroyTime;
    private final boolean requiresCorrectToolForDrops;
    private final Set<TagKey<Block>> tags;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        destroyTime = properties.destroyTime;
        requiresCorrectToolForDrops = properties.requiresCorrectToolForDrops;
        tags = properties.tags;
        defaultBlockState = new BlockState(this, Map.of());
    }

    /** Blocks with state properties set their default state (holding every property) here. */
    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public boolean requiresCorrectToolForDrops() {
        return requiresCorrectToolForDrops;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    /** The item registered under the block's id, or air. */
    @Override
    public Item asItem() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
    }

    /** What the block yields when mined with a fitting tool: its own item. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be,
                                           @Nullable Entity entity, ItemStack tool) {
        Item item = state.getBlock().asItem();
        return item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    public static class Properties {
        private float destroyTime;
        private boolean requiresCorrectToolForDrops;
        private final Set<TagKey<Block>> tags = new HashSet<>();

        public static Properties of() {
            return new Properties();
        }

        /** Time to break; negative means unbreakable. */
        public Properties strength(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        /** Puts the block in a tag (e.g. mineable with a pickaxe). */
        public Properties tag(TagKey<Block> tag) {
            tags.add(tag);
            return this;
        }
    }
}
