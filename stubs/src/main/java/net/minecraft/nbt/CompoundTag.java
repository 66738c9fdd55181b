// Stand-in for Minecraft (net.minecraft.nbt): written from this mod's callers; not the real class.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named tags; getters answer 0, "" or an empty list when the key is missing or of another type. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag t ? t.value() : "";
    }

    public int getInt(String key) {
        return switch (tags.get(key)) {
            case IntTag t -> t.value();
            case LongTag t -> (int) t.value();
            case null, default -> 0;
        };
    }

    public long getLong(String key) {
        return switch (tags.get(key)) {
            case IntTag t -> t.value();
            case LongTag t -> t.value();
            case null, default -> 0L;
        };
    }

    /** The list under the key if its elements have the given type id (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
