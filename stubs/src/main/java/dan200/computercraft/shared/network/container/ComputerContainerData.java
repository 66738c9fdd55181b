// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.network.container;

import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.terminal.TerminalState;
import net.minecraft.world.item.ItemStack;

public record ComputerContainerData(int id, ComputerFamily family, TerminalState terminal, ItemStack displayStack) {
    public ComputerContainerData(ServerComputer computer, ItemStack displayStack) {
        this(computer.getID(), computer.getFamily(), computer.getTerminalState(), displayStack);
    }
}
