// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.turtle.inventory;

import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.impl.TurtleUpgrades;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class UpgradeContainer implements Container {
    private final ITurtleAccess turtle;

    UpgradeContainer(ITurtleAccess turtle) {
        this.turtle = turtle;
    }

    private static TurtleSide side(int slot) {
        return TurtleSide.values()[slot];
    }

    @Override
    public int getContainerSize() {
        return TurtleSide.values().length;
    }

    @Override
    public ItemStack getItem(int slot) {
        ITurtleUpgrade upgrade = turtle.getUpgrade(side(slot));
        return upgrade == null ? ItemStack.EMPTY : upgrade.getUpgradeItem(turtle.getUpgradeData(side(slot)));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            turtle.setUpgrade(side(slot), null);
        } else if (turtle.getLevel() instanceof ServerLevel level) {
            var upgrade = TurtleUpgrades.instance().get(level.registryAccess(), stack);
            if (upgrade != null) turtle.setUpgrade(side(slot), upgrade);
        }
    }

    @Override
    public void setChanged() {
        // The turtle saves its own upgrades.
    }
}
