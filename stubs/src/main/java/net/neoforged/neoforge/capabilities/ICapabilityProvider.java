// Stand-in for NeoForge (net.neoforged.neoforge.capabilities): written from this mod's callers; not the real class.
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
