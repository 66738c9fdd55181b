// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.component;

public record ComputerComponent<T>(String id) {
    public static <T> ComputerComponent<T> create(String owner, String name) {
        return new ComputerComponent<>(owner + ":" + name);
    }
}
