// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.registries;

import mekanism.common.attachments.FrequencyAware;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.registration.MekanismHolder;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class MekanismDataComponents {
    public static final MekanismHolder<DataComponentType<FrequencyAware<QIOFrequency>>> QIO_FREQUENCY = MekanismHolder.register(
          BuiltInRegistries.DATA_COMPONENT_TYPE, "mekanism:qio_frequency", DataComponentType.<FrequencyAware<QIOFrequency>>builder().build());

    private MekanismDataComponents() {
    }
}
