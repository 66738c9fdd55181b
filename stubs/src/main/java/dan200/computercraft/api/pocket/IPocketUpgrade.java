// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.pocket;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.upgrades.UpgradeBase;
import dan200.computercraft.api.upgrades.UpgradeType;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public interface IPocketUpgrade extends UpgradeBase {
    ResourceKey<Registry<IPocketUpgrade>> REGISTRY =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("computercraft", "pocket_upgrade"));
    ResourceKey<Registry<UpgradeType<? extends IPocketUpgrade>>> TYPE_REGISTRY =
        ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("computercraft", "pocket_upgrade_type"));

    static ResourceKey<Registry<UpgradeType<? extends IPocketUpgrade>>> typeRegistry() {
        return TYPE_REGISTRY;
    }

    @Override
    UpgradeType<? extends IPocketUpgrade> getType();

    @Nullable IPeripheral createPeripheral(IPocketAccess access);
}
