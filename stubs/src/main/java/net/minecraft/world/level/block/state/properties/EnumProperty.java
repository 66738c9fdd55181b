// Stand-in for Minecraft (net.minecraft.world.level.block.state.properties): written from this mod's callers; not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.EnumSet;

public class EnumProperty<E extends Enum<E>> extends Property<E> {
    private final Collection<E> values;

    /**
     * Unlike Minecraft's EnumProperty, this one puts no StringRepresentable bound on the values
     * and never checks their serialized names for duplicates.
     */
    protected EnumProperty(String name, Class<E> valueClass) {
        super(name, valueClass);
        values = EnumSet.allOf(valueClass);
    }

    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> valueClass) {
        return new EnumProperty<>(name, valueClass);
    }

    @Override
    public Collection<E> getPossibleValues() {
        return values;
    }
}
