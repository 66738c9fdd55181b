// Stand-in for NeoForge (net.neoforged.api.distmarker): written from this mod's callers; not the real class.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
