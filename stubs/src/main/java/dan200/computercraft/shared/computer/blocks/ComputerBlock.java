// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.blocks;

import dan200.computercraft.shared.computer.core.ComputerFamily;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ComputerBlock extends Block implements EntityBlock {
    private final ComputerFamily family;
    private final Supplier<? extends BlockEntityType<? extends AbstractComputerBlockEntity>> type;

    public ComputerBlock(Properties properties, ComputerFamily family,
                         Supplier<? extends BlockEntityType<? extends AbstractComputerBlockEntity>> type) {
        super(properties);
        this.family = family;
        this.type = type;
    }

    public ComputerFamily getFamily() {
        return family;
    }

    /**
     * No ticker is defined here, so the block never ticks its computer, unlike CC: Tweaked's
     * computer blocks.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}
