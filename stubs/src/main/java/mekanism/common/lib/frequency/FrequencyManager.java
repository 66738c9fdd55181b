// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.lib.frequency;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/** The frequencies of one visibility (public, or one player's private/trusted ones), by name. */
public class FrequencyManager<F extends Frequency> {
    private final Map<String, F> frequencies = new LinkedHashMap<>();

    /** Frequencies live in process memory for the host's whole run, so there is nothing to load. */
    public void createOrLoad() {
    }

    public @Nullable F getFrequency(String key) { return frequencies.get(key); }

    public Collection<F> getFrequencies() { return Collections.unmodifiableCollection(frequencies.values()); }

    public F getOrCreate(String key, Supplier<F> factory) { return frequencies.computeIfAbsent(key, k -> factory.get()); }

    public @Nullable F remove(String key) { return frequencies.remove(key); }
}
