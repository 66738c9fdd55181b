// Stand-in for Minecraft (net.minecraft.core): written from this mod's callers; not the real class.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import org.jetbrains.annotations.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value under the id; a defaulted registry answers its default value for unknown ids. */
    @Nullable
    T get(ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    default Optional<T> getOptional(ResourceLocation id) {
        return getHolder(id).map(Holder.Reference::value);
    }

    @Override
    default Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return getHolder(key.location());
    }
}
