// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.attachments;

import java.util.Optional;
import java.util.UUID;

import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.frequency.FrequencyType;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Item data component: the frequency an item is tuned to (identity, owner and the resolved frequency). */
public record FrequencyAware<F extends Frequency>(FrequencyType<F> type, Optional<Frequency.FrequencyIdentity> identity,
                                                  @Nullable UUID owner, Optional<F> frequency) {
    @SuppressWarnings("unchecked")
    public FrequencyAware(F frequency) {
        this((FrequencyType<F>) frequency.getType(), Optional.of(frequency.getIdentity()), frequency.getOwner(), Optional.of(frequency));
    }

    /** Tunes to the frequency with this identity, creating it for {@code owner} when it does not exist yet. */
    public static <F extends Frequency> FrequencyAware<F> create(FrequencyType<F> type, Frequency.FrequencyIdentity identity, UUID owner) {
        return new FrequencyAware<>(type, Optional.of(identity), owner, Optional.of(type.getOrCreateFrequency(identity, owner)));
    }

    /** Resolves the identity against the live frequencies, writing the result back to the stack when it changed. */
    public @Nullable F getFrequency(ItemStack stack, DataComponentType<FrequencyAware<F>> componentType) {
        F live = identity.map(id -> type.getFrequency(id, owner)).orElse(null);
        if (live != frequency.orElse(null)) {
            stack.set(componentType, new FrequencyAware<>(type, identity, owner, Optional.ofNullable(live)));
        }
        return live;
    }
}
