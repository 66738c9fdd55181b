// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.turtle;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.upgrades.UpgradeBase;
import dan200.computercraft.api.upgrades.UpgradeType;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface ITurtleUpgrade extends UpgradeBase {
    ResourceKey<Registry<ITurtleUpgrade>> REGISTRY =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("computercraft", "turtle_upgrade"));
    ResourceKey<Registry<UpgradeType<? extends ITurtleUpgrade>>> TYPE_REGISTRY =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("computercraft", "turtle_upgrade_type"));

    static ResourceKey<Registry<UpgradeType<? extends ITurtleUpgrade>>> typeRegistry() {
        return TYPE_REGISTRY;
    }

    static ResourceKey<ITurtleUpgrade> createKey(ResourceLocation id) {
        return ResourceKey.create(REGISTRY, id);
    }

    @Override
    UpgradeType<? extends ITurtleUpgrade> getType();

    TurtleUpgradeType getUpgradeType();

    default @Nullable IPeripheral createPeripheral(ITurtleAccess turtle, TurtleSide side) {
        return null;
    }

    default TurtleCommandResult useTool(ITurtleAccess turtle, TurtleSide side, TurtleVerb verb, Direction direction) {
        return TurtleCommandResult.failure("No tool");
    }
}
