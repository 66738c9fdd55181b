// Stand-in for Minecraft (net.minecraft.server.packs.resources): written from this mod's callers; not the real class.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One data file; each open() gives a fresh stream. */
@FunctionalInterface
public interface Resource {
    InputStream open() throws IOException;
}
