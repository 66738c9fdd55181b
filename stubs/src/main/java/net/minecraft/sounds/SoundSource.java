// Stand-in for Minecraft (net.minecraft.sounds): written from this mod's callers; not the real class.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, PLAYERS
}
