// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.core;

import net.minecraft.world.entity.player.Player;

public enum ComputerFamily {
    NORMAL,
    ADVANCED,
    COMMAND;

    public boolean checkUsable(Player player) {
        return this != COMMAND || player.hasPermissions(2);
    }
}
