// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.lua;

public interface ILuaAPI {
    String[] getNames();

    void startup();

    void update();

    default void shutdown() {
    }
}
