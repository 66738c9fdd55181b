// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.pocket;

import dan200.computercraft.api.upgrades.UpgradeData;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public interface IPocketAccess {
    @Nullable Entity getEntity();

    @Nullable UpgradeData<IPocketUpgrade> getUpgrade();

    void setUpgrade(@Nullable UpgradeData<IPocketUpgrade> upgrade);

    @Nullable DataComponentPatch getUpgradeData();

    void setUpgradeData(DataComponentPatch data);

    void invalidatePeripheral();
}
