// Stand-in for NeoForge FML (net.neoforged.fml.config): written from this mod's callers; not the real class.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
