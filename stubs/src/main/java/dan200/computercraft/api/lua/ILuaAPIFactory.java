// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.lua;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ILuaAPIFactory {
    @Nullable ILuaAPI create(IComputerSystem computer);
}
