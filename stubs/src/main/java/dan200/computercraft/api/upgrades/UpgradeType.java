// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.upgrades;

import com.google.gson.JsonObject;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Makes upgrades of one kind from their data files (JSON with "type" and "item"). */
public interface UpgradeType<T> {
    T create(JsonObject json);

    static <T> UpgradeType<T> simpleWithCustomItem(Function<ItemStack, T> factory) {
        return json -> factory.apply(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get("item").getAsString()))));
    }
}
