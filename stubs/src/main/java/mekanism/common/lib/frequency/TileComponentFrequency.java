// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.lib.frequency;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The frequencies a tile is tuned to, one per frequency type. */
public class TileComponentFrequency {
    private final Map<FrequencyType<?>, Frequency> frequencies = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <F extends Frequency> @Nullable F getFrequency(FrequencyType<F> type) {
        return (F) frequencies.get(type);
    }

    public <F extends Frequency> void setFrequency(FrequencyType<F> type, @Nullable F frequency) {
        if (frequency == null) frequencies.remove(type);
        else frequencies.put(type, frequency);
    }
}
