// Stand-in for Minecraft (net.minecraft.world.inventory): written from this mod's callers; not the real class.
package net.minecraft.world.inventory;

import org.jetbrains.annotations.Nullable;

/** A menu a player has open, identified by its container id. */
public abstract class AbstractContainerMenu {
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    @Nullable
    public MenuType<?> getType() {
        return menuType;
    }
}
