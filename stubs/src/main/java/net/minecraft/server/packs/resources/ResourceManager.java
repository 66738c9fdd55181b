// Stand-in for Minecraft (net.minecraft.server.packs.resources): written from this mod's callers; not the real class.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

/** Data files: id "ns:some/path.json" is the file data/ns/some/path.json. */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);

    /** Every file under data/NAMESPACE/FOLDER/ (any namespace) whose id passes the filter, by id. */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);
}
