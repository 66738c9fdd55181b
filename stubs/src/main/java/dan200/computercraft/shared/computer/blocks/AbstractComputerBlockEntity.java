// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.blocks;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** A computer block: it keeps its computer id and owns the ServerComputer while the block is loaded. */
public abstract class AbstractComputerBlockEntity extends BlockEntity {
    private final ComputerFamily family;
    /**
     * No save or load is defined, so this id is not written to the block's data and is lost on
     * reload, unlike CC: Tweaked, which stores it.
     */
    private int computerID = -1;
    private @Nullable ServerComputer computer;

    protected AbstractComputerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, ComputerFamily family) {
        super(type, pos, state);
        this.family = family;
    }

    public ComputerFamily getFamily() {
        return family;
    }

    public int getComputerID() {
        return computerID;
    }

    public void setComputerID(int id) {
        computerID = id;
        if (computer != null) computer.setID(id);
        setChanged();
    }

    public @Nullable ServerComputer getServerComputer() {
        return computer;
    }

    /** The block's computer, made (with a fresh id if it has none) and added to the server on first use. */
    public @Nullable ServerComputer createServerComputer() {
        if (!(getLevel() instanceof ServerLevel level)) return null;
        if (computer == null) {
            if (computerID < 0) {
                computerID = ComputerCraftAPI.createUniqueNumberedSaveDir(level.getServer(), "computer");
                setChanged();
            }
            computer = createComputer(level, computerID);
            ServerContext.get(level.getServer()).registry().add(computer);
        }
        return computer;
    }

    protected abstract ServerComputer createComputer(ServerLevel level, int id);

    public Component getDisplayName() {
        String label = computer == null ? null : computer.getLabel();
        if (label != null) return Component.literal(label);
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock());
        return Component.translatable(id == null ? "block.computercraft.computer" : "block." + id.getNamespace() + "." + id.getPath());
    }

    protected @Nullable ServerComputer releaseComputer() {
        ServerComputer released = computer;
        computer = null;
        return released;
    }

    protected void adoptComputer(int id, @Nullable ServerComputer computer) {
        this.computerID = id;
        this.computer = computer;
        if (computer != null) computer.setPosition((ServerLevel) getLevel(), getBlockPos());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (computer != null) computer.close();
        computer = null;
    }
}
