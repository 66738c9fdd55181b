// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.core.input;

public interface UserComputerInput {
    void keyDown(int key);

    void keyUp(int key);

    void charTyped(byte chr);

    void paste(String text);
}
