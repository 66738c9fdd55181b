// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.impl;

import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.shared.platform.PlatformHelper;
import dan200.computercraft.shared.turtle.core.TurtleBrain;
import java.util.OptionalInt;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class TurtleRefuelHandlers {
    /**
     * Burns up to {@code limit} items of {@code stack} from {@code slot} (leaving crafting remainders such as
     * buckets) and gives the fuel they are worth, which the caller adds; empty when the stack is no fuel.
     */
    public static OptionalInt refuel(ITurtleAccess turtle, ItemStack stack, int slot, int limit) {
        int burnTime = PlatformHelper.get().getBurnTime(stack);
        if (burnTime <= 0) return OptionalInt.empty();
        int count = Math.min(limit, stack.getCount());
        Container inv = turtle.getInventory();
        Item remainder = stack.getItem().getCraftingRemainingItem();
        inv.removeItem(slot, count);
        if (remainder != null && count > 0) {
            ItemStack left = new ItemStack(remainder, count);
            if (inv.getItem(slot).isEmpty()) inv.setItem(slot, left);
            else TurtleBrain.storeOrDrop(turtle, left);
        }
        return OptionalInt.of(burnTime * 5 / 100 * count);
    }
}
