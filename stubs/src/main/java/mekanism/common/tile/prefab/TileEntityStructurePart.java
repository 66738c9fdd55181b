// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.tile.prefab;

import mekanism.common.lib.multiblock.MultiblockData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A rotor: knows the structure it belongs to but is not itself a multiblock tile. */
public class TileEntityStructurePart<T extends MultiblockData> extends BlockEntity {
    private @Nullable T structure;

    public TileEntityStructurePart(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public @Nullable T getStructure() { return structure; }

    public void setStructure(@Nullable T structure) {
        this.structure = structure;
        setChanged();
    }
}
