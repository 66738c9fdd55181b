// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.terminal;

/**
 * Holds only characters and the cursor; CC: Tweaked's terminal also holds text and background
 * colours, a palette and cursor blink, which this stub drops.
 */
public class NetworkedTerminal {
    private final int width;
    private final int height;
    private final StringBuilder[] lines;
    private int cursorX;
    private int cursorY;

    public NetworkedTerminal(int width, int height) {
        this.width = width;
        this.height = height;
        lines = new StringBuilder[height];
        clear();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCursorX() {
        return cursorX;
    }

    public int getCursorY() {
        return cursorY;
    }

    public String getLine(int y) {
        return lines[y].toString();
    }

    public void setLine(int y, String text) {
        lines[y] = new StringBuilder((text + " ".repeat(width)).substring(0, width));
    }

    public void setCursorPos(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    public void write(String text) {
        for (int i = 0; i < text.length(); i++, cursorX++) {
            if (cursorY >= 0 && cursorY < height && cursorX >= 0 && cursorX < width) lines[cursorY].setCharAt(cursorX, text.charAt(i));
        }
    }

    public void print(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || cursorX >= width) newLine();
            if (c != '\n') write(String.valueOf(c));
        }
    }

    public void newLine() {
        cursorX = 0;
        if (++cursorY >= height) {
            scroll(cursorY - height + 1);
            cursorY = height - 1;
        }
    }

    public void scroll(int n) {
        StringBuilder[] old = lines.clone();
        for (int y = 0; y < height; y++) {
            int from = y + n;
            lines[y] = from >= 0 && from < height ? old[from] : blank();
        }
    }

    public void clear() {
        for (int y = 0; y < height; y++) lines[y] = blank();
        cursorX = 0;
        cursorY = 0;
    }

    private StringBuilder blank() {
        return new StringBuilder(" ".repeat(width));
    }
}
