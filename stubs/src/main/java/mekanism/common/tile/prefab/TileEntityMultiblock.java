// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.tile.prefab;

import mekanism.common.lib.multiblock.IMultiblock;
import mekanism.common.lib.multiblock.MultiblockData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A structure block (casing, port or valve) of a multiblock; all blocks of one structure share its data. */
public class TileEntityMultiblock<T extends MultiblockData> extends BlockEntity implements IMultiblock<T> {
    private T multiblock;

    public TileEntityMultiblock(BlockEntityType<?> type, BlockPos pos, BlockState state, T multiblock) {
        super(type, pos, state);
        this.multiblock = multiblock;
    }

    @Override
    public T getMultiblock() { return multiblock; }

    /** Joins this block to another block's structure. */
    public void setMultiblock(T multiblock) {
        this.multiblock = multiblock;
        setChanged();
    }
}
