// Stand-in for Minecraft (net.minecraft.server.packs.resources): written from this mod's callers; not the real class.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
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
}
