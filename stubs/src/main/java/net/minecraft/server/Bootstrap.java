// Stand-in for Minecraft (net.minecraft.server): written from this mod's callers; not the real class.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Registers the vanilla content; the host calls this once before anything looks up a registry. */
public final class Bootstrap {
    private Bootstrap() {
    }

    public static void bootStrap() {
        // Reading one constant of each class runs its registrations.
        Object[] touched = {Blocks.AIR, Items.AIR, BlockEntityType.CHEST, DataComponents.CUSTOM_NAME};
    }
}
