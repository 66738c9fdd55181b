// Stand-in for Minecraft (net.minecraft.sounds): written from this mod's callers; not the real class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ANVIL_USE = new SoundEvent(ResourceLocation.withDefaultNamespace("block.anvil.use"));

    private SoundEvents() {
    }
}
