// Stand-in for Minecraft (net.minecraft.world.inventory): written from this mod's callers; not the real class.
package net.minecraft.world.inventory;

/** Integers a menu keeps in step between server and client. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
