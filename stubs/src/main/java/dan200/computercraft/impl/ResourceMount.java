// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.impl;

import dan200.computercraft.api.filesystem.Mount;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.net.URL;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

/** A read-only mount over one resource directory, merged across every classpath entry (folders and jars). */
public final class ResourceMount implements Mount {
    private final List<Path> roots;

    private ResourceMount(List<Path> roots) {
        this.roots = roots;
    }

    /**
     * Reads the classpath directly rather than the game's resource manager, so resource packs and
     * resource reloads do not change this mount as they do in CC: Tweaked.
     */
    public static @Nullable ResourceMount create(String dir) {
        List<Path> roots = roots(dir);
        return roots.isEmpty() ? null : new ResourceMount(roots);
    }

    public static List<Path> roots(String dir) {
        List<Path> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = ResourceMount.class.getClassLoader().getResources(dir);
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // opened before
                    }
                }
                Path path = Path.of(uri);
                if (Files.isDirectory(path)) out.add(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public static List<String> names(Path dir) throws IOException {
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.map(p -> p.getFileName().toString().replace("/", "")).sorted().toList();
        }
    }

    private @Nullable Path find(String path) {
        for (Path root : roots) {
            Path p = path.isEmpty() ? root : root.resolve(path);
            if (Files.exists(p)) return p;
        }
        return null;
    }

    private Path require(String path) throws IOException {
        Path p = find(path);
        if (p == null) throw new FileNotFoundException("/" + path);
        return p;
    }

    @Override
    public boolean exists(String path) {
        return find(path) != null;
    }

    @Override
    public boolean isDirectory(String path) {
        Path p = find(path);
        return p != null && Files.isDirectory(p);
    }

    @Override
    public void list(String path, List<String> contents) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (Path root : roots) {
            Path p = path.isEmpty() ? root : root.resolve(path);
            if (Files.isDirectory(p)) names.addAll(names(p));
        }
        if (names.isEmpty() && !isDirectory(path)) throw new IOException("/" + path + ": Not a directory");
        contents.addAll(names);
    }

    @Override
    public long getSize(String path) throws IOException {
        Path p = require(path);
        return Files.isDirectory(p) ? 0 : Files.size(p);
    }

    @Override
    public SeekableByteChannel openForRead(String path) throws IOException {
        Path p = require(path);
        if (Files.isDirectory(p)) throw new IOException("/" + path + ": Not a file");
        return Files.newByteChannel(p);
    }
}
