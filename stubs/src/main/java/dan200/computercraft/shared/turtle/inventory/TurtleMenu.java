// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.turtle.inventory;

import dan200.computercraft.shared.computer.core.ComputerFamily;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.inventory.AbstractComputerMenu;
import dan200.computercraft.shared.network.container.ComputerContainerData;
import java.util.function.Predicate;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import org.jetbrains.annotations.Nullable;

public class TurtleMenu extends AbstractComputerMenu {
    private TurtleMenu(int id, Predicate<Player> canUse, ComputerFamily family, @Nullable ServerComputer computer,
                       @Nullable ComputerContainerData menuData, Inventory playerInventory, Container turtleInventory,
                       Container upgrades, ContainerData selectedSlot) {
        // No menu type or slots here; CC: Tweaked's menu adds turtle, upgrade and player slots.
        super(null, id, computer);
    }
}
