// Stand-in for Minecraft (net.minecraft.core.component): written from this mod's callers; not the real class.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        // Built with no codecs, unlike the real custom_name component.
        DataComponentType<T> type = DataComponentType.<T>builder().build();
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }
}
