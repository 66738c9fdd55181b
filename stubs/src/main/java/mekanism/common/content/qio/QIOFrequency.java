// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.content.qio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.ObjLongConsumer;

import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.frequency.FrequencyType;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A QIO network: items stored by type and count, limited by the sum of its drives' capacities. */
public class QIOFrequency extends Frequency {
    /** One storage drive: how many items and how many distinct types it adds. */
    public record Drive(long countCapacity, int typeCapacity) {
    }

    private static final class Stored {
        final ItemStack type;
        long count;

        Stored(ItemStack type) { this.type = type; }
    }

    private final List<Drive> drives = new ArrayList<>();
    private final List<Stored> items = new ArrayList<>();
    private long totalCount;

    public QIOFrequency(FrequencyIdentity identity, @Nullable UUID owner) {
        super(FrequencyType.QIO, identity, owner);
    }

    public void addDrive(Drive drive) { drives.add(drive); }
    public Collection<Drive> getAllDrives() { return List.copyOf(drives); }

    public long getTotalItemCount() { return totalCount; }
    public long getTotalItemCountCapacity() { return drives.stream().mapToLong(Drive::countCapacity).sum(); }
    public int getTotalItemTypes(boolean remote) { return items.size(); }
    public int getTotalItemTypeCapacity() { return drives.stream().mapToInt(Drive::typeCapacity).sum(); }

    public void forAllStored(ObjLongConsumer<ItemStack> action) {
        for (Stored s : List.copyOf(items)) action.accept(s.type, s.count);
    }

    public long getStored(ItemStack type) {
        Stored s = find(type);
        return s == null ? 0 : s.count;
    }

    /** Stores as much of the stack as the drives allow; returns what did not fit. */
    public ItemStack addItem(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        Stored s = find(stack);
        if (s == null && items.size() >= getTotalItemTypeCapacity()) return stack;
        int n = (int) Math.min(stack.getCount(), Math.max(0, getTotalItemCountCapacity() - totalCount));
        if (n == 0) return stack;
        if (s == null) items.add(s = new Stored(stack.copyWithCount(1)));
        s.count += n;
        totalCount += n;
        return n == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n);
    }

    /** Takes up to {@code amount} items of exactly this type (item and components). */
    public ItemStack removeItem(ItemStack type, int amount) {
        Stored s = find(type);
        if (s == null || amount <= 0) return ItemStack.EMPTY;
        int n = (int) Math.min(amount, s.count);
        s.count -= n;
        totalCount -= n;
        if (s.count == 0) items.remove(s);
        return s.type.copyWithCount(n);
    }

    private @Nullable Stored find(ItemStack type) {
        for (Stored s : items) {
            if (ItemStack.isSameItemSameComponents(s.type, type)) return s;
        }
        return null;
    }
}
