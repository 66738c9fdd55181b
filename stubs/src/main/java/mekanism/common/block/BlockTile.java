// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.block;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/** A Mekanism block with a tile, optionally with one state property (a port's mode). */
public class BlockTile extends Block implements EntityBlock {
    private final Supplier<? extends BlockEntityType<?>> type;

    public BlockTile(Supplier<? extends BlockEntityType<?>> type) {
        this(type, null);
    }

    public <T extends Comparable<T>> BlockTile(Supplier<? extends BlockEntityType<?>> type, @Nullable Property<T> property) {
        super(Block.Properties.of().strength(3.5F).requiresCorrectToolForDrops());
        this.type = type;
        if (property != null) {
            registerDefaultState(new BlockState(this, Map.of(property, property.getPossibleValues().iterator().next())));
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}
