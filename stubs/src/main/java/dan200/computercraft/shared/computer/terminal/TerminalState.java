// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.terminal;

public class TerminalState {
    private final int width;
    private final int height;
    private final int cursorX;
    private final int cursorY;
    private final String[] lines;

    /**
     * Copies text and cursor only, where CC: Tweaked's state also carries colours and palette.
     */
    public TerminalState(NetworkedTerminal terminal) {
        width = terminal.getWidth();
        height = terminal.getHeight();
        cursorX = terminal.getCursorX();
        cursorY = terminal.getCursorY();
        lines = new String[height];
        for (int y = 0; y < height; y++) lines[y] = terminal.getLine(y);
    }

    public NetworkedTerminal create() {
        NetworkedTerminal terminal = new NetworkedTerminal(width, height);
        for (int y = 0; y < height; y++) terminal.setLine(y, lines[y]);
        terminal.setCursorPos(cursorX, cursorY);
        return terminal;
    }
}
