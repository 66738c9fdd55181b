package za.co.lorvivio.lorvivio_mekacc.compat;

import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.core.apis.handles.ArrayByteChannel;

import java.io.FileNotFoundException;
import java.nio.channels.SeekableByteChannel;
import java.util.List;

/**
 * A read-only mount over one file's bytes. It is mounted at a file path, so its root ("") is that
 * file itself and nothing lies below it.
 */
final class SingleFileMount implements Mount {

    private final byte[] data;

    SingleFileMount(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean exists(String path) {
        return path.isEmpty();
    }

    @Override
    public boolean isDirectory(String path) {
        return false;
    }

    @Override
    public void list(String path, List<String> contents) throws FileNotFoundException {
        throw new FileNotFoundException("Not a directory: /" + path);
    }

    @Override
    public long getSize(String path) throws FileNotFoundException {
        return open(path).length;
    }

    @Override
    public SeekableByteChannel openForRead(String path) throws FileNotFoundException {
        return new ArrayByteChannel(open(path));
    }

    private byte[] open(String path) throws FileNotFoundException {
        if (!path.isEmpty()) {
            throw new FileNotFoundException("No such file: /" + path);
        }
        return data;
    }
}
