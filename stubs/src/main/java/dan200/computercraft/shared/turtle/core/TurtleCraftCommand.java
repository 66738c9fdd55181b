// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.turtle.core;

import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.ITurtleCommand;
import dan200.computercraft.api.turtle.TurtleCommandResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Crafts from the items in the turtle's 4x4 inventory (they must fit a 3x3 box), up to {@code limit} times;
 * a limit of 0 only checks that a recipe matches. Results go into the turtle from the selected slot on.
 */
public class TurtleCraftCommand implements ITurtleCommand {
    private final int limit;

    public TurtleCraftCommand(int limit) {
        this.limit = limit;
    }

    @Override
    public TurtleCommandResult execute(ITurtleAccess turtle) {
        if (!(turtle.getLevel() instanceof ServerLevel level)) return TurtleCommandResult.failure("No matching recipes");
        Container inv = turtle.getInventory();
        List<ItemStack> results = new ArrayList<>();
        for (int done = 0; done < Math.max(limit, 1); done++) {
            List<ItemStack> grid = new ArrayList<>();
            for (int i = 0; i < 16; i++) grid.add(inv.getItem(i));
            CraftingInput.Positioned positioned = CraftingInput.ofPositioned(4, 4, grid);
            CraftingInput input = positioned.input();
            Optional<RecipeHolder<CraftingRecipe>> recipe = input.isEmpty() || input.width() > 3 || input.height() > 3
                ? Optional.empty()
                : level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level, null);
            if (recipe.isEmpty()) {
                if (done == 0) return TurtleCommandResult.failure("No matching recipes");
                break;
            }
            if (limit == 0) return TurtleCommandResult.success();
            // Only assembles: no player takes part, so the result's crafted-by hook and the
            // loader's crafting event, which CC: Tweaked fires through the turtle's fake player,
            // do not run here.
            results.add(recipe.get().value().assemble(input, level.registryAccess()));
            NonNullList<ItemStack> remaining = recipe.get().value().getRemainingItems(input);
            for (int y = 0; y < input.height(); y++) {
                for (int x = 0; x < input.width(); x++) {
                    int slot = positioned.left() + x + (positioned.top() + y) * 4;
                    ItemStack left = remaining.get(x + y * input.width());
                    if (!inv.getItem(slot).isEmpty()) inv.removeItem(slot, 1);
                    if (left.isEmpty()) continue;
                    if (inv.getItem(slot).isEmpty()) inv.setItem(slot, left);
                    else results.add(left);
                }
            }
        }
        for (ItemStack result : results) TurtleBrain.storeOrDrop(turtle, result);
        return TurtleCommandResult.success();
    }
}
