// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.turtle.blocks;

import dan200.computercraft.api.component.ComputerComponents;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity;
import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.turtle.core.TurtleBrain;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TurtleBlockEntity extends AbstractComputerBlockEntity {
    private TurtleBrain brain = new TurtleBrain(this);

    public TurtleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, ComputerFamily family) {
        super(type, pos, state, family);
    }

    public ITurtleAccess getAccess() {
        return brain;
    }

    @Override
    protected ServerComputer createComputer(ServerLevel level, int id) {
        ServerComputer computer = new ServerComputer(level, getBlockPos(), id, null, getFamily(), 39, 13);
        computer.addComponent(ComputerComponents.TURTLE, brain);
        computer.setFacing(brain.getDirection());
        return computer;
    }

    /** Moves this turtle to a free spot: a new block entity there takes over the brain and the running computer. */
    public boolean moveTo(Level target, BlockPos pos) {
        Level from = getLevel();
        if (from == target && pos.equals(getBlockPos())) return true;
        if (!target.getBlockState(pos).isAir()) return false;
        target.setBlock(pos, getBlockState(), 3);
        if (!(target.getBlockEntity(pos) instanceof TurtleBlockEntity moved)) return false;
        int id = getComputerID();
        ServerComputer computer = releaseComputer();
        moved.brain = brain;
        brain.setOwner(moved);
        brain = new TurtleBrain(this);
        moved.adoptComputer(id, computer);
        from.setBlock(getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        return true;
    }
}
