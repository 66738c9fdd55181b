package za.co.lorvivio.lorvivio_mekacc.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * In-memory message bus shared between QIO peripherals on the same frequency.
 *
 * Each (frequencyKey, targetComputerId) pair owns a bounded FIFO queue; the oldest message is
 * dropped when it is full. Nothing is persisted: queues are cleared on server start and stop.
 *
 * QIO turtles and server computers are message-addressable in the same namespace.
 * Broadcast targets are passed in by the caller.
 */
public final class QioMessageBus {

	public record Message(int fromId, int channel, Object payload, long tick) {
	}

	// freqKey -> targetId -> bounded queue
	private static final Map<String, Map<Integer, Deque<Message>>> QUEUES = new ConcurrentHashMap<>();

	private static final int MAX_QUEUE = 64;

	private static long tick;

	private QioMessageBus() {
	}

	public static void onServerStart() {
		QUEUES.clear();
		tick = 0L;
	}

	public static void onServerStop() {
		QUEUES.clear();
	}

	public static void tick() {
		tick++;
	}

	public static boolean send(String frequencyKey, int fromId, int toId, int channel, @Nullable Object payload) {
		if (frequencyKey == null || toId < 0) return false;
		// Queues are created on first send and kept until server start or stop, even once empty.
		Map<Integer, Deque<Message>> byTarget = QUEUES.computeIfAbsent(frequencyKey, k -> new ConcurrentHashMap<>());
		Deque<Message> q = byTarget.computeIfAbsent(toId, k -> new ArrayDeque<>());
		synchronized (q) {
			while (q.size() >= MAX_QUEUE) q.pollFirst();
			// Messages are stamped with the bus tick count since server start, which only tick()
			// advances.
			q.addLast(new Message(fromId, channel, payload, tick));
		}
		return true;
	}

	public static int broadcast(String frequencyKey, int fromId, int channel, @Nullable Object payload, Iterable<Integer> targets) {
		int n = 0;
		for (Integer to : targets) {
			// Null targets and the sender itself are skipped, and the count covers accepted sends
			// only.
			if (to == null || to == fromId) continue;
			if (send(frequencyKey, fromId, to, channel, payload)) n++;
		}
		return n;
	}

	@Nullable
	public static Message receive(String frequencyKey, int computerId, @Nullable Integer channelFilter) {
		if (frequencyKey == null) return null;
		Map<Integer, Deque<Message>> byTarget = QUEUES.get(frequencyKey);
		if (byTarget == null) return null;
		Deque<Message> q = byTarget.get(computerId);
		if (q == null) return null;
		synchronized (q) {
			// Without a filter, the oldest message is taken whatever its channel.
			if (channelFilter == null) return q.pollFirst();
			// Selective receive: scan for first matching channel; preserve order for non-matches.
			List<Message> keep = new ArrayList<>();
			Message found = null;
			// The whole queue is drained and refilled while its lock is held, so no send
			// interleaves.
			while (!q.isEmpty()) {
				Message m = q.pollFirst();
				if (found == null && m.channel() == channelFilter) {
					found = m;
				} else {
					keep.add(m);
				}
			}
			for (Message m : keep) q.addLast(m);
			return found;
		}
	}
}
