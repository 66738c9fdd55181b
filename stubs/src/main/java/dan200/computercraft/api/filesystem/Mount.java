// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.filesystem;

import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.util.List;

public interface Mount {
    boolean exists(String path) throws IOException;

    boolean isDirectory(String path) throws IOException;

    /** Adds the names of the entries of directory {@code path} to {@code contents}. */
    void list(String path, List<String> contents) throws IOException;

    long getSize(String path) throws IOException;

    SeekableByteChannel openForRead(String path) throws IOException;
}
