// Stand-in for Minecraft (net.minecraft.world.level.block): written from this mod's callers; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;

/** A few vanilla blocks, registered in BuiltInRegistries.BLOCK under "minecraft:". */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of()));
    /**
     * Tags are given here in code; vanilla Minecraft reads block tags such as mineable with a
     * pickaxe from data packs instead.
     */
    public static final Block STONE = register("stone", new Block(Block.Properties.of().strength(1.5f)
            .requiresCorrectToolForDrops().tag(BlockTags.MINEABLE_WITH_PICKAXE)));
    public static final Block DIRT = register("dirt", new Block(Block.Properties.of().strength(0.5f).tag(BlockTags.MINEABLE_WITH_SHOVEL)));
    public static final Block OAK_LOG = register("oak_log", new Block(Block.Properties.of().strength(2f).tag(BlockTags.MINEABLE_WITH_AXE)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Block.Properties.of().strength(2f).tag(BlockTags.MINEABLE_WITH_AXE)));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().strength(-1f)));
    public static final Block CHEST = register("chest", new ChestBlock(Block.Properties.of().strength(2.5f).tag(BlockTags.MINEABLE_WITH_AXE)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
