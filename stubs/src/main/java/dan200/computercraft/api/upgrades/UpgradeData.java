// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.upgrades;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;

public record UpgradeData<T>(Holder<T> holder, DataComponentPatch data) {
    public static <T> UpgradeData<T> ofDefault(Holder<T> holder) {
        return new UpgradeData<>(holder, DataComponentPatch.builder().build());
    }

    public T upgrade() {
        return holder.value();
    }

    public UpgradeData<T> withData(DataComponentPatch data) {
        return new UpgradeData<>(holder, data);
    }
}
