// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.platform;

import dan200.computercraft.shared.network.container.ComputerContainerData;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.item.ItemStack;

public final class PlatformHelper {
    private static final PlatformHelper INSTANCE = new PlatformHelper();

    /**
     * Fixed table; CC: Tweaked asks the loader's fuel values.
     */
    private static final Map<String, Integer> BURN_TIMES = Map.ofEntries(
        Map.entry("minecraft:lava_bucket", 20000), Map.entry("minecraft:coal_block", 16000),
        Map.entry("mekanism:block_charcoal", 16000), Map.entry("minecraft:dried_kelp_block", 4001),
        Map.entry("minecraft:blaze_rod", 2400), Map.entry("minecraft:coal", 1600), Map.entry("minecraft:charcoal", 1600),
        Map.entry("minecraft:stick", 100), Map.entry("minecraft:bamboo", 50));

    private int lastMenuId;

    private PlatformHelper() {
    }

    public static PlatformHelper get() {
        return INSTANCE;
    }

    public void openMenu(Player player, Component title, MenuConstructor menu, ComputerContainerData data) {
        lastMenuId = lastMenuId % 100 + 1;
        // Only sets the open menu, ignoring title and data; CC: Tweaked opens it through the
        // loader, sending the data to the client.
        player.containerMenu = menu.createMenu(lastMenuId, player.getInventory(), player);
    }

    public int getBurnTime(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return 0;
        String path = id.getPath();
        // Wooden things burn as their tag groups do.
        if (path.endsWith("_planks") || path.endsWith("_log") || path.endsWith("_wood")) return 300;
        return BURN_TIMES.getOrDefault(id.toString(), 0);
    }
}
