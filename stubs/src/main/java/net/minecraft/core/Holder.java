// Stand-in for Minecraft (net.minecraft.core): written from this mod's callers; not the real class.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** A registered value together with its key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
