// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Mount {
    boolean exists(String path) throws IOException;

    boolean isDirectory(String path) throws IOException;

    /** Adds the names of the entries of directory {@code path} to {@code contents}. */
    void list(String path, List<String> contents) throws IOException;

    long getSize(String path) throws IOException;

    InputStream openForRead(String path) throws IOException;
}
