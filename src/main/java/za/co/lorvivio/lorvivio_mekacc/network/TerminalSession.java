/*
 * Keeps a per-player stack of saved terminal locations, keyed by UUID, so hops to other computers
 * can be undone in last-in first-out order. push adds a frame at the head and pop removes the
 * newest one. peek and depth read the stack without changing it, and clear drops every player's
 * stack at once.
 */
package za.co.lorvivio.lorvivio_mekacc.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Tracks open/hop/return stacks for terminal navigation. */
public final class TerminalSession {
    /**
     * Each ArrayDeque is used as a stack, with push and pop working at its head.
     */
    private static final Map<UUID, Deque<TerminalSessionFrame>> STACK = new ConcurrentHashMap<>();

    private TerminalSession() {}

    public static void clear() {
        STACK.clear();
    }

    /**
     * Null arguments make push a no-op, so no frame is ever built from a null position.
     */
    public static void push(ServerPlayer player, ServerLevel level, BlockPos pos, int computerId, String label) {
        if (player == null || level == null || pos == null) return;
        STACK.computeIfAbsent(player.getUUID(), u -> new ArrayDeque<>())
                .push(new TerminalSessionFrame(level.dimension(), pos, computerId, label));
    }

    @Nullable
    public static TerminalSessionFrame peek(ServerPlayer player) {
        if (player == null) return null;
        Deque<TerminalSessionFrame> d = STACK.get(player.getUUID());
        return d == null || d.isEmpty() ? null : d.peek();
    }

    @Nullable
    public static TerminalSessionFrame pop(ServerPlayer player) {
        if (player == null) return null;
        Deque<TerminalSessionFrame> d = STACK.get(player.getUUID());
        if (d == null || d.isEmpty()) return null;
        TerminalSessionFrame f = d.pop();
        // Dropping the emptied deque stops the map keeping an entry per player; peek and depth
        // treat a missing entry as empty.
        if (d.isEmpty()) STACK.remove(player.getUUID());
        return f;
    }

    public static int depth(ServerPlayer player) {
        if (player == null) return 0;
        Deque<TerminalSessionFrame> d = STACK.get(player.getUUID());
        return d == null ? 0 : d.size();
    }
}
