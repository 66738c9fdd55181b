// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.peripheral;

import dan200.computercraft.api.filesystem.Mount;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public interface IComputerAccess {
    int getID();

    /** Mounts at {@code desiredLocation} and returns that location, or null when it cannot be mounted. */
    @Nullable String mount(String desiredLocation, Mount mount, String driveName);

    void unmount(@Nullable String location);

    Map<String, IPeripheral> getAvailablePeripherals();

    void queueEvent(String event, @Nullable Object... arguments);
}
