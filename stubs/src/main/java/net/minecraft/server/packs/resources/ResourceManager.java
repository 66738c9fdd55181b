// Stand-in for Minecraft (net.minecraft.server.packs.resources): written from this mod's callers; not the real class.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Data files: id "ns:some/path.json" is the file data/ns/some/path.json. */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);
}
