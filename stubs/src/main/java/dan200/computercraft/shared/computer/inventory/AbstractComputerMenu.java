// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.inventory;

import dan200.computercraft.shared.computer.core.ServerComputer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractComputerMenu extends AbstractContainerMenu {
    private final @Nullable ServerComputer computer;

    protected AbstractComputerMenu(@Nullable MenuType<?> type, int id, @Nullable ServerComputer computer) {
        super(type, id);
        this.computer = computer;
    }

    public @Nullable ServerComputer getComputer() {
        return computer;
    }
}
