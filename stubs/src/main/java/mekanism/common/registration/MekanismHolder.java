// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.registration;

import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;

/** A registry entry, registered into its built-in registry as soon as its holder class loads. */
public class MekanismHolder<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final T value;

    protected MekanismHolder(MappedRegistry<? super T> registry, String id, T value) {
        this.id = ResourceLocation.parse(id);
        this.value = value;
        registry.register(this.id, value);
    }

    public static <R, T extends R> MekanismHolder<T> register(MappedRegistry<R> registry, String id, T value) {
        return new MekanismHolder<>(registry, id, value);
    }

    @Override
    public T get() { return value; }

    public ResourceLocation getId() { return id; }

    public static final class ItemHolder<I extends Item> extends MekanismHolder<I> implements ItemLike {
        public ItemHolder(MappedRegistry<Item> registry, String id, I item) { super(registry, id, item); }

        @Override
        public Item asItem() { return get(); }
    }
}
