// Stand-in for NeoForge (net.neoforged.neoforge.common): written from this mod's callers; not the real class.
package net.neoforged.neoforge.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A config spec: named values with defaults, each kept within its declared rule. */
public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** Every value by name, in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    /** Sets a value from text (the host's `config NAME VALUE`); throws IllegalArgumentException if unknown or invalid. */
    public void set(String name, String text) {
        ConfigValue<?> value = values.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No config value named " + name);
        }
        value.setFromString(text);
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment = "";

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            String type = defaultValue.getClass().getSimpleName();
            return add(new ConfigValue<>(path, defaultValue, "a " + type, o -> defaultValue.getClass().isInstance(o), s -> s));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, defaultSupplier.get(), "a comma-separated list of valid entries",
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator),
                    s -> s.isEmpty() ? List.of() : Arrays.stream(s.split(",")).map(String::trim).toList()));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> v = value;
            v.comment = comment;
            comment = "";
            values.put(v.path, v);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final String rule;
        private final Predicate<Object> validator;
        private final Function<String, Object> parser;
        private String comment = "";
        private volatile T value;

        ConfigValue(String path, T defaultValue, String rule, Predicate<Object> validator, Function<String, Object> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.rule = rule;
            this.validator = validator;
            this.parser = parser;
            // get() returns this default until set is called, with no config file loaded;
            // NeoForge's ConfigValue.get() throws IllegalStateException when read before its
            // config has loaded.
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getComment() {
            return comment;
        }

        public void set(T value) {
            if (!validator.test(value)) {
                throw new IllegalArgumentException(path + " must be " + rule + ", not " + value);
            }
            this.value = value;
        }

        @SuppressWarnings("unchecked")
        void setFromString(String text) {
            Object parsed;
            try {
                parsed = parser.apply(text.trim());
            } catch (NumberFormatException e) {
                parsed = text;
            }
            set((T) parsed);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, "true or false", o -> o instanceof Boolean, s -> switch (s) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                default -> s;
            });
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, "an integer in [" + min + ", " + max + "]",
                    o -> o instanceof Integer i && i >= min && i <= max, Integer::valueOf);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, "a number in [" + min + ", " + max + "]",
                    o -> o instanceof Double d && d >= min && d <= max, Double::valueOf);
        }
    }
}
