// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.turtle;

import com.mojang.authlib.GameProfile;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.upgrades.UpgradeData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface ITurtleAccess {
    Level getLevel();

    BlockPos getPosition();

    /** Moves the turtle (block, computer and all) to another place; false when the target is not free. */
    boolean teleportTo(Level level, BlockPos pos);

    Direction getDirection();

    void setDirection(Direction direction);

    Container getInventory();

    int getSelectedSlot();

    void setSelectedSlot(int slot);

    @Nullable GameProfile getOwningPlayer();

    boolean isFuelNeeded();

    int getFuelLevel();

    int getFuelLimit();

    void addFuel(int fuel);

    /** Runs a command for the computer and gives its outcome as Lua values (true, or false and the error). */
    MethodResult executeCommand(ITurtleCommand command);

    @Nullable ITurtleUpgrade getUpgrade(TurtleSide side);

    void setUpgrade(TurtleSide side, @Nullable UpgradeData<ITurtleUpgrade> upgrade);

    @Nullable IPeripheral getPeripheral(TurtleSide side);

    @Nullable DataComponentPatch getUpgradeData(TurtleSide side);

    void setUpgradeData(TurtleSide side, DataComponentPatch data);
}
