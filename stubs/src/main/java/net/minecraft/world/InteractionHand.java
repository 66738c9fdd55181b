// Stand-in for Minecraft (net.minecraft.world): written from this mod's callers; not the real class.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
