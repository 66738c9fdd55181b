// Stand-in for Minecraft (net.minecraft.server.packs.resources): written from this mod's callers; not the real class.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** The data files on the class path (directories and jars), as the server's data packs. */
public class ClasspathResourceManager implements ResourceManager {
    private final ClassLoader loader;

    public ClasspathResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = loader.getResource("data/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(url::openStream);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        try {
            for (URL root : Collections.list(loader.getResources("data"))) {
                for (String file : filesUnder(root)) {
                    int slash = file.indexOf('/');
                    if (slash < 0 || !file.startsWith(folder + "/", slash + 1)) {
                        continue;
                    }
                    try {
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.substring(0, slash), file.substring(slash + 1));
                        if (filter.test(id) && !found.containsKey(id)) {
                            getResource(id).ifPresent(r -> found.put(id, r));
                        }
                    } catch (IllegalArgumentException badName) {
                        // Not a valid id (e.g. upper case): not a data file.
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** Paths of the files below a "data" root, relative to it, with '/' separators. */
    private static List<String> filesUnder(URL root) throws IOException {
        List<String> files = new ArrayList<>();
        if (root.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
            for (JarEntry e : Collections.list(jar.entries())) {
                if (!e.isDirectory() && e.getName().startsWith("data/")) {
                    files.add(e.getName().substring(5));
                }
            }
        } else if (root.getProtocol().equals("file")) {
            try (Stream<Path> walk = Files.walk(Path.of(root.toURI()))) {
                Path base = Path.of(root.toURI());
                walk.filter(Files::isRegularFile).forEach(p -> files.add(base.relativize(p).toString().replace('\\', '/')));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return files;
    }
}
