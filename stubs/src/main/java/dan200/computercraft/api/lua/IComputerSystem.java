// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.lua;

import dan200.computercraft.api.component.ComputerComponent;
import dan200.computercraft.api.peripheral.IComputerAccess;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.jetbrains.annotations.Nullable;

public interface IComputerSystem extends IComputerAccess {
    @Nullable ServerLevel getLevel();

    @Nullable BlockPos getPosition();

    <T> @Nullable T getComponent(ComputerComponent<T> component);
}
