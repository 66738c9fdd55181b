package za.co.lorvivio.lorvivio_mekacc.network;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity;
import dan200.computercraft.shared.turtle.blocks.TurtleBlockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;
import za.co.lorvivio.lorvivio_mekacc.turtle.TurtleQIOUpgrade;
import za.co.lorvivio.lorvivio_mekacc.util.AdvancedOnly;

/**
 * Registry of QIO endpoints for advanced computers and mobile turtles.
 */
public final class QIOComputerNetwork {

	public enum Type { SERVER_COMPUTER, TURTLE }

	public record Endpoint(int computerId, String frequencyKey, Type type,
	                       ResourceKey<Level> dimension, BlockPos pos, String defaultLabel,
	                       @Nullable Object turtleRef) {
		/**
		 * A turtle counts as loaded only when its access reports the very level instance the
		 * server holds for this dimension. A server computer goes by whether its block position is
		 * loaded.
		 */
		public boolean isLoaded() {
			if (SERVER == null) return false;
			ServerLevel level = SERVER.getLevel(dimension);
			if (level == null) return false;
			if (type == Type.TURTLE) {
				return turtleRef instanceof ITurtleAccess access
					&& access.getLevel() == level;
			}
			return level.isLoaded(pos);
		}

		@Nullable
		public Object turtleRef() { return turtleRef; }
	}

	private static final Map<String, Endpoint> BY_KEY = new ConcurrentHashMap<>();
	/**
	 * Known turtle accesses. IDENTITY map so two distinct turtle instances (even at the same
	 * block) are always kept separate. Stores the ITurtleAccess only -- no block entity references.
	 */
	private static final Map<ITurtleAccess, Boolean> KNOWN_TURTLES =
		Collections.synchronizedMap(new IdentityHashMap<>());
	/**
	 * Per-turtle (IDENTITY-keyed) cache of each turtle's CC computer ID.
	 */
	private static final Map<ITurtleAccess, Integer> KNOWN_CC_IDS = Collections.synchronizedMap(new IdentityHashMap<>());
	@Nullable
	private static MinecraftServer SERVER;
	private static int tickCounter;

	private QIOComputerNetwork() {
	}

	/**
	 * Static state outlives a server within the same JVM, so everything is reset on start. SERVER
	 * and the saved data are attached before the clearing.
	 */
	public static void onServerStart(MinecraftServer server) {
		SERVER = server;
		ComputerLabelsSavedData.attach(server);
		PairingCodesSavedData.attach(server);
		BY_KEY.clear();
		KNOWN_TURTLES.clear();
		KNOWN_CC_IDS.clear();
		ComputerQioBinding.clear();
		TerminalSession.clear();
	}

	public static void onServerStop() {
		BY_KEY.clear();
		KNOWN_TURTLES.clear();
		KNOWN_CC_IDS.clear();
		ComputerQioBinding.clear();
		TerminalSession.clear();
		SERVER = null;
	}

	public static Collection<Endpoint> allEndpoints() {
		// This returns a snapshot, so callers can iterate while the map changes.
		return List.copyOf(BY_KEY.values());
	}

	// ===================== Turtle registry =====================

	/** Resolve the CC computer block entity at the turtle's position. */
	@Nullable
	private static AbstractComputerBlockEntity resolveComputerBe(ITurtleAccess turtle) {
		// Client-side levels yield null.
		if (turtle == null || !(turtle.getLevel() instanceof ServerLevel level)) return null;
		net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(turtle.getPosition());
		if (be instanceof AbstractComputerBlockEntity comp) return comp;
		return null;
	}

	/**
	 * True iff this ITurtleAccess corresponds to a live turtle block entity at its position.
	 * Any exception while checking counts as dead.
	 */
	private static boolean isLiveTurtle(ITurtleAccess turtle) {
		if (turtle == null) return false;
		try {
			Level level = turtle.getLevel();
			if (!(level instanceof ServerLevel sl) || sl.getServer() == null) return false;
			net.minecraft.world.level.block.entity.BlockEntity be = sl.getBlockEntity(turtle.getPosition());
			if (!(be instanceof TurtleBlockEntity tbe)) return false;
			// Also reject if the BE no longer resolves to THIS access (replaced instance). Guard
			// getAccess() itself -- it may throw too.
			try {
				// A block entity whose getAccess() is null still counts as live. Only a different
				// non-null access marks this one as replaced.
				if (tbe.getAccess() == null || tbe.getAccess() == turtle) return true;
				return false;
			} catch (Throwable ignored) {
				return true; // BE exists at pos; accept (conservative).
			}
		} catch (Throwable t) {
			return false; // getLevel()/getBlockEntity threw on a dead access -> treat as dead.
		}
	}

	/**
	 * Drop dead turtle accesses from {@link #KNOWN_TURTLES}, plus their cached id / endpoints.
	 */
	private static void pruneDeadTurtles() {
		List<ITurtleAccess> dead = new ArrayList<>();
		// The dead accesses are collected under the lock and removed afterwards. Iterating a
		// synchronizedMap view requires holding its lock.
		synchronized (KNOWN_TURTLES) {
			for (ITurtleAccess t : KNOWN_TURTLES.keySet()) {
				if (!isLiveTurtle(t)) dead.add(t);
			}
		}
		for (ITurtleAccess t : dead) {
			KNOWN_TURTLES.remove(t);
			KNOWN_CC_IDS.remove(t);
			unregisterTurtle(t);
		}
		// Also purge any TURTLE endpoints already in BY_KEY whose backing access is dead.
		BY_KEY.entrySet().removeIf(e -> {
			Endpoint ep = e.getValue();
			if (ep.type() == Type.TURTLE && ep.turtleRef() instanceof ITurtleAccess access) {
				return !isLiveTurtle(access);
			}
			return false;
		});
	}

	/**
	 * True if {@code id} is already the id of a DIFFERENT LIVE turtle (not {@code self}), either in
	 * the id cache or among the registered endpoints.
	 */
	private static boolean idUsedByOtherLiveTurtle(ITurtleAccess self, int id) {
		// Negative ids never count as a conflict.
		if (id < 0) return false;
		// 1) Any OTHER cached access already mapped to this id (and still live).
		synchronized (KNOWN_CC_IDS) {
			// Iterating a synchronizedMap view needs its lock held.
			for (Map.Entry<ITurtleAccess, Integer> e : KNOWN_CC_IDS.entrySet()) {
				ITurtleAccess other = e.getKey();
				if (other == self) continue;
				// The null check comes first because the Integer value is unboxed against the int
				// id, and a null would throw there.
				if (e.getValue() == null || e.getValue() != id) continue;
				if (isLiveTurtle(other)) return true;
			}
		}
		// 2) Any other live endpoint already registered under this id.
		for (Endpoint ep : BY_KEY.values()) {
			if (ep.type() == Type.TURTLE && ep.computerId() == id
				&& ep.turtleRef() != self
				&& ep.turtleRef() instanceof ITurtleAccess other
				&& isLiveTurtle(other)) return true;
		}
		return false;
	}

	/**
	 * Assigns the turtle a fresh, unique computer id via
	 * {@link ComputerCraftAPI#createUniqueNumberedSaveDir}, stores it on its computer block entity,
	 * caches it, and returns it. Returns -1 on failure.
	 */
	public static int forceNewComputerId(ITurtleAccess turtle) {
		if (turtle == null || !(turtle.getLevel() instanceof ServerLevel level)) return -1;
		MinecraftServer server = level.getServer();
		AbstractComputerBlockEntity comp = resolveComputerBe(turtle);
		if (server == null || comp == null) return -1;
		try {
			// This asks ComputerCraft for the next unused numbered directory under "computer", and
			// that number becomes the id.
			int newId = ComputerCraftAPI.createUniqueNumberedSaveDir(server, "computer");
			if (newId < 0) return -1;
			comp.setComputerID(newId);
			// Create a server computer for the new id.
			try { comp.createServerComputer(); } catch (Throwable ignored) {}
			try { comp.setChanged(); } catch (Throwable ignored) {}
			KNOWN_CC_IDS.put(turtle, newId);
			return newId;
		} catch (Throwable t) {
			return -1;
		}
	}

	/**
	 * Return a CC computer id that is unique to this turtle among live turtles. Reads the block
	 * entity first, then falls back to {@link #turtleComputerIdRaw}; a fresh id is assigned if none
	 * is found or another live turtle already uses it.
	 */
	public static int ensureUniqueComputerId(ITurtleAccess turtle) {
		if (turtle == null) return -1;
		int id = readComputerIdFromBe(turtle);
		// turtleComputerIdRaw repeats the block entity read, then tries the cache, the server
		// computer and finally existing endpoints.
		if (id < 0) id = turtleComputerIdRaw(turtle);
		if (id < 0) {
			// No id anywhere yet -> create one now.
			int fresh = forceNewComputerId(turtle);
			return fresh >= 0 ? fresh : -1;
		}
		// If minting a fresh id fails, the shared id is kept and cached below rather than
		// returning -1.
		if (idUsedByOtherLiveTurtle(turtle, id)) {
			int fresh = forceNewComputerId(turtle);
			if (fresh >= 0) return fresh;
		}
		KNOWN_CC_IDS.put(turtle, id);
		return id;
	}

	/**
	 * The turtle's CC computer ID, kept unique among live turtles and cached in
	 * {@link #KNOWN_CC_IDS}. Returns -1 only if no id can be determined at all.
	 */
	public static int turtleComputerId(ITurtleAccess turtle) {
		return ensureUniqueComputerId(turtle);
	}

	/** Read the turtle's CC id straight from its computer block entity; -1 if unavailable. */
	private static int readComputerIdFromBe(ITurtleAccess turtle) {
		AbstractComputerBlockEntity comp = resolveComputerBe(turtle);
		if (comp == null) return -1;
		try {
			int id = comp.getComputerID();
			return id >= 0 ? id : -1;
		} catch (Throwable t) {
			return -1;
		}
	}

	/** @return the turtle's CC computer id (>= 0), or -1 if none exists. Does NOT mint ids. */
	private static int turtleComputerIdRaw(ITurtleAccess turtle) {
		if (turtle == null) return -1;
		// 1) Cheap BE read.
		int beId = readComputerIdFromBe(turtle);
		if (beId >= 0) return beId;
		// 2) Cached id from a previous resolution.
		Integer cached = KNOWN_CC_IDS.get(turtle);
		if (cached != null && cached >= 0) return cached;
		// 3) Ask the server computer, creating it if needed.
		AbstractComputerBlockEntity comp = resolveComputerBe(turtle);
		if (comp != null) {
			try {
				dan200.computercraft.shared.computer.core.ServerComputer sc = comp.getServerComputer();
				if (sc == null) sc = comp.createServerComputer();
				if (sc != null) {
					int id = sc.getID();
					if (id >= 0) return id;
				}
				int id = comp.getComputerID();
				if (id >= 0) return id;
			} catch (Throwable ignored) {
			}
		}
		// 4) Reuse an id we already assigned to this turtle.
		for (Endpoint ep : BY_KEY.values()) {
			if (ep.type() == Type.TURTLE && ep.turtleRef() == turtle && ep.computerId() >= 0) {
				return ep.computerId();
			}
		}
		return -1;
	}

	/** Track a turtle and register any QIO upgrades it carries. */
	public static void noticeTurtle(ITurtleAccess turtle) {
		noticeTurtle(turtle, -1);
	}

	/**
	 * Track a turtle and, when {@code knownComputerId} is &gt;= 0 and no other live turtle owns it,
	 * seed the id cache with that id. Registers every side that carries the QIO upgrade.
	 */
	public static void noticeTurtle(ITurtleAccess turtle, int knownComputerId) {
		if (turtle == null) return;
		pruneDeadTurtles();
		KNOWN_TURTLES.put(turtle, Boolean.TRUE);
		// A seeded id that another live turtle owns is ignored, leaving the id to be read or
		// minted later.
		if (knownComputerId >= 0) {
			// Only trust the seeded id if no OTHER live turtle already owns it.
			if (!idUsedByOtherLiveTurtle(turtle, knownComputerId)) {
				KNOWN_CC_IDS.put(turtle, knownComputerId);
			}
		}
		for (TurtleSide side : TurtleSide.values()) {
			try {
				if (turtle.getUpgrade(side) instanceof TurtleQIOUpgrade) {
					registerTurtle(turtle, side);
				}
			} catch (Throwable ignored) {}
		}
	}

	/**
	 * Walk every tracked turtle and re-register any that carry the QIO upgrade; turtles with no QIO
	 * upgrade left lose their endpoints.
	 */
	public static void refreshAllTurtles() {
		List<ITurtleAccess> snapshot;
		synchronized (KNOWN_TURTLES) {
			snapshot = new ArrayList<>(KNOWN_TURTLES.keySet());
		}
		for (ITurtleAccess turtle : snapshot) {
			if (turtle == null || turtle.getLevel() == null) continue;
			boolean anyQio = false;
			for (TurtleSide side : TurtleSide.values()) {
				try {
					if (turtle.getUpgrade(side) instanceof TurtleQIOUpgrade) {
						anyQio = true;
						registerTurtle(turtle, side);
					}
				} catch (Throwable ignored) {}
			}
			// No QIO upgrade left on ANY side -> forget it so it leaves enumeration.
			if (!anyQio) unregisterTurtle(turtle);
		}
	}

	public static void registerTurtle(ITurtleAccess turtle, TurtleSide side) {
		if (turtle == null) return;
		// Track the turtle first so it is retried later even if its frequency can't be resolved yet.
		KNOWN_TURTLES.put(turtle, Boolean.TRUE);
		QIOFrequency freq = QIOAccess.resolveFrequency(turtle, side);
		if (freq == null || turtle.getLevel() == null) return;
		String fKey = QIOAccess.frequencyIdentityKey(freq);
		if (fKey == null || fKey.isEmpty()) return;
		int id = ensureUniqueComputerId(turtle);
		if (id < 0) return;
		// One endpoint per turtle instance, keyed by identity.
		String mapKey = turtleMapKey(turtle);
		// Any earlier endpoint for this instance is dropped, under whatever key, so each instance
		// has at most one. When several sides carry the upgrade, the last side registered sets the
		// frequency.
		BY_KEY.entrySet().removeIf(e -> {
			Endpoint ep = e.getValue();
			return ep.type() == Type.TURTLE && ep.turtleRef() == turtle;
		});
		// Dimension and position are a snapshot taken now; the server tick rewrites them.
		BY_KEY.put(mapKey, new Endpoint(id, fKey, Type.TURTLE, turtle.getLevel().dimension(),
			turtle.getPosition().immutable(), "Turtle #" + id, turtle));
		QIOChunkLoader.trackTurtle(turtle, side);
	}

	/** Identity-based map key for a turtle instance. */
	private static String turtleMapKey(ITurtleAccess turtle) {
		// The key follows the instance, not the position. A moving turtle keeps its key, while a
		// replaced instance at the same block gets a new one.
		return "turtle|" + System.identityHashCode(turtle);
	}

	public static void unregisterTurtle(ITurtleAccess turtle) {
		if (turtle == null) return;
		// Drop EVERY endpoint that references this instance.
		BY_KEY.entrySet().removeIf(e -> {
			Endpoint ep = e.getValue();
			return ep.type() == Type.TURTLE && ep.turtleRef() == turtle;
		});
	}

	// ===================== Registry API ===================

	@Nullable
	public static Endpoint findByIdOrName(String frequencyKey, String query) {
		if (query == null || query.isBlank()) return null;
		query = query.trim();
		try {
			int id = Integer.parseInt(query);
			// A numeric query is tried as an id first. If no endpoint on this frequency has that
			// id, it falls through to label matching, so a label such as "42" can still match.
			Endpoint byId = find(id, frequencyKey);
			if (byId != null) return byId;
		} catch (NumberFormatException ignored) {
		}
		// Labels must match whole but ignore case. The root locale keeps the comparison
		// independent of the server's default locale.
		String want = query.toLowerCase(Locale.ROOT);
		Endpoint match = null;
		// listForFrequency refreshes all tracked turtles first, so a name lookup also re-registers
		// them.
		for (Endpoint ep : listForFrequency(frequencyKey)) {
			String label = ComputerLabelsSavedData.getLabel(ep.computerId(), frequencyKey, ep.defaultLabel());
			if (label == null) continue;
			if (!label.toLowerCase(Locale.ROOT).equals(want)) continue;
			// Ambiguous name -> no match.
			if (match != null) return null;
			match = ep;
		}
		return match;
	}

	public static void tryRegisterEthernet(ServerLevel level, BlockPos dashboardPos) {
		net.minecraft.world.level.block.entity.BlockEntity dash = level.getBlockEntity(dashboardPos);
		if (!(dash instanceof TileEntityQIODashboard qioDash)) return;
		QIOFrequency freq = QIOAccess.frequencyFromDashboardTile(qioDash);
		if (freq == null) return;
		String fKey = QIOAccess.frequencyIdentityKey(freq);
		// Every computer touching the dashboard becomes a server endpoint on its frequency.
		for (Direction dir : Direction.values()) {
			BlockPos p = dashboardPos.relative(dir);
			// Any adjacent computer counts, under its computerBlockId.
			if (AdvancedOnly.isComputerBlockEntity(level.getBlockEntity(p))) {
				int id = computerBlockId(level, p);
				// The key includes the frequency, so a computer touching dashboards of two
				// frequencies gets one endpoint per frequency. Repeat registrations overwrite the
				// same entry.
				String mapKey = fKey + "|server|" + id;
				BY_KEY.put(mapKey,
					new Endpoint(id, fKey, Type.SERVER_COMPUTER, level.dimension(), p.immutable(),
						"Server Computer #" + id, null));
				QIOChunkLoader.trackBlock(level, p);
			}
		}
	}

	public static void tryRegisterFromComputer(ServerLevel level, BlockPos computerPos) {
		// The computer's endpoints are made again from the dashboards beside it now, so one on the
		// old frequency of a changed or removed dashboard goes.
		dropServerEndpointsAt(level, computerPos);
		// Treat every neighbour of the computer as a potential dashboard.
		for (Direction d : Direction.values()) {
			tryRegisterEthernet(level, computerPos.relative(d));
		}
	}

	@Nullable
	public static String frequencyKeyForComputer(ServerLevel level, BlockPos computerPos) {
		int id = computerBlockId(level, computerPos);
		// Only return a key once this computer has a registered SERVER endpoint.
		for (Endpoint ep : BY_KEY.values()) {
			// A match needs both the computerBlockId and the dimension.
			if (ep.type() == Type.SERVER_COMPUTER && ep.computerId() == id
				&& ep.dimension().equals(level.dimension())) {
				return ep.frequencyKey();
			}
		}
		// Not cached yet; try registration now (cheap adjacency scan).
		tryRegisterFromComputer(level, computerPos);
		id = computerBlockId(level, computerPos);
		for (Endpoint ep : BY_KEY.values()) {
			if (ep.type() == Type.SERVER_COMPUTER && ep.computerId() == id
				&& ep.dimension().equals(level.dimension())) {
				return ep.frequencyKey();
			}
		}
		return null;
	}

	@Nullable
	public static TileEntityQIODashboard findAdjacentDashboard(ServerLevel level, BlockPos computerPos) {
		for (Direction d : Direction.values()) {
			net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(computerPos.relative(d));
			if (be instanceof TileEntityQIODashboard dash) return dash;
		}
		return null;
	}

	public static int computerBlockId(ServerLevel level, BlockPos pos) {
		// A computer block answers with its ComputerCraft id, the id everything else acts on. One
		// with no id yet gets it now, as its server computer is made.
		if (level.getBlockEntity(pos) instanceof AbstractComputerBlockEntity computer) {
			if (computer.getComputerID() < 0) computer.createServerComputer();
			if (computer.getComputerID() >= 0) return computer.getComputerID();
		}
		// Any other block gets one derived from the dimension location hash times 31 plus the
		// position hash, in wrapping int arithmetic, so it can be negative.
		return (level.dimension().location().hashCode() * 31) + pos.hashCode();
	}

	public static Collection<Endpoint> listForFrequency(String frequencyKey) {
		// Re-register tracked turtles before enumerating.
		refreshAllTurtles();
		List<Endpoint> list = new ArrayList<>();
		if (frequencyKey == null || frequencyKey.isEmpty()) return list;
		// Dedupe TURTLES by the underlying access object; SERVER computers dedupe by computerId.
		IdentityHashMap<Object, Boolean> seenTurtle = new IdentityHashMap<>();
		Map<Integer, Boolean> seenServer = new ConcurrentHashMap<>();
		for (Endpoint ep : BY_KEY.values()) {
			if (!ep.frequencyKey().equals(frequencyKey)) continue;
			if (ep.type() == Type.TURTLE) {
				// A turtle endpoint without an access reference dedupes on itself, so it is always
				// listed.
				Object ref = (ep.turtleRef() != null) ? ep.turtleRef() : ep;
				if (seenTurtle.put(ref, Boolean.TRUE) != null) continue;
			} else if (seenServer.putIfAbsent(ep.computerId(), Boolean.TRUE) != null) {
				continue;
			}
			list.add(ep);
		}
		return list;
	}

	public static boolean hasServerComputer(String frequencyKey) {
		for (Endpoint ep : BY_KEY.values()) {
			if (ep.frequencyKey().equals(frequencyKey) && ep.type() == Type.SERVER_COMPUTER) return true;
		}
		return false;
	}

	/**
	 * True when a SERVER computer is registered for this frequency; also makes sure its chunk is
	 * loaded (see {@link #findServer}).
	 */
	public static boolean hasLoadedServerComputer(String frequencyKey) {
		return findServer(frequencyKey) != null;
	}

	@Nullable
	public static Endpoint findLoadedServer(String frequencyKey) {
		return findServer(frequencyKey);
	}

	@Nullable
	public static Endpoint findServer(String frequencyKey) {
		// Pick the first server registered for this frequency and make sure its chunk is loaded.
		Endpoint best = null;
		// "First" here means ConcurrentHashMap iteration order, which is unrelated to registration
		// order.
		for (Endpoint ep : BY_KEY.values()) {
			if (ep.frequencyKey().equals(frequencyKey) && ep.type() == Type.SERVER_COMPUTER) {
				best = ep;
				break;
			}
		}
		if (best != null && SERVER != null) {
			ServerLevel level = SERVER.getLevel(best.dimension());
			if (level != null) {
				QIOChunkLoader.ensureLoaded(level, best.pos());
				// Re-register around the computer so the endpoints reflect the current dashboards.
				tryRegisterFromComputer(level, best.pos());
				for (Direction d : Direction.values()) {
					tryRegisterEthernet(level, best.pos().relative(d));
				}
			}
		}
		return best;
	}

	@Nullable
	public static Endpoint find(int computerId, String frequencyKey) {
		for (Endpoint ep : BY_KEY.values()) {
			if (ep.computerId() == computerId && ep.frequencyKey().equals(frequencyKey)) return ep;
		}
		return null;
	}

	// ===================== Event hooks =====================

	@SubscribeEvent
	public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
		// Client-side events are ignored.
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		final BlockPos pos = event.getPos();
		// Register regardless of what block was placed: scan the placed block and all six
		// neighbours; each registrar no-ops on anything with no QIO frequency to offer.
		tryRegisterEthernet(level, pos);
		tryRegisterFromComputer(level, pos);
		for (Direction d : Direction.values()) {
			tryRegisterEthernet(level, pos.relative(d));
			tryRegisterFromComputer(level, pos.relative(d));
		}
	}

	@SubscribeEvent
	public static void onBlockBreak(BlockEvent.BreakEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		BlockPos pos = event.getPos();
		// This removes SERVER_COMPUTER endpoints on every frequency whose id equals this
		// block's computerBlockId. Turtle endpoints stay.
		int id = computerBlockId(level, pos);
		BY_KEY.entrySet().removeIf(e ->
			e.getValue().type() == Type.SERVER_COMPUTER && e.getValue().computerId() == id);
		QIOChunkLoader.untrackBlock(level, pos);
		// A broken dashboard takes its frequency from the computers beside it. Another dashboard
		// beside one registers it again on its next qio call.
		if (level.getBlockEntity(pos) instanceof TileEntityQIODashboard) {
			for (Direction d : Direction.values()) {
				BlockPos p = pos.relative(d);
				if (AdvancedOnly.isComputerBlockEntity(level.getBlockEntity(p))) {
					dropServerEndpointsAt(level, p);
					ComputerQioBinding.unbind(level, p, computerBlockId(level, p));
				}
			}
		}
	}

	private static void dropServerEndpointsAt(ServerLevel level, BlockPos pos) {
		BY_KEY.values().removeIf(ep -> ep.type() == Type.SERVER_COMPUTER && ep.pos().equals(pos)
			&& ep.dimension().equals(level.dimension()));
	}

	/**
	 * Periodic chunk-loader reassert and endpoint refresh, throttled to every
	 * {@link #RESTORE_TICK_INTERVAL} ticks.
	 */
	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		QioMessageBus.tick();
		// At 20 ticks per second this runs every 2 seconds. After the counter overflows it turns
		// negative, but the remainder is still zero at every multiple of 40.
		if (++tickCounter % RESTORE_TICK_INTERVAL != 0) return;
		QIOChunkLoader.tickUpdateTurtlePositions(SERVER);
		if (SERVER != null) QIOChunkLoader.reassertAllBlocks(SERVER);
		// Prune dead turtle accesses BEFORE re-enumerating.
		pruneDeadTurtles();
		refreshAllTurtles();
		// Refresh turtle endpoints and re-track server-computer blocks.
		for (Map.Entry<String, Endpoint> e : BY_KEY.entrySet()) {
			Endpoint ep = e.getValue();
			if (ep.type() == Type.TURTLE) {
				// Re-derive the id, position and frequency from the live access.
				if (ep.turtleRef() instanceof ITurtleAccess turtle && isLiveTurtle(turtle)
					&& turtle.getLevel() instanceof ServerLevel level) {
					int stableId = ensureUniqueComputerId(turtle);
					// If the turtle no longer resolves a frequency, keep the key it already had.
					String freshKey = ep.frequencyKey();
					for (TurtleSide freshSide : TurtleSide.values()) {
						try {
							if (turtle.getUpgrade(freshSide) instanceof TurtleQIOUpgrade) {
								QIOFrequency f = QIOAccess.resolveFrequency(turtle, freshSide);
								if (f != null) {
									String k = QIOAccess.frequencyIdentityKey(f);
									if (k != null && !k.isEmpty()) freshKey = k;
									// This stops at the first side that resolves a frequency, even
									// if that key is empty and the old key is kept.
									break;
								}
							}
						} catch (Throwable ignored) {}
					}
					// The same map key is reused, so the endpoint is replaced in place with the
					// current id, frequency, dimension and position.
					BY_KEY.put(e.getKey(), new Endpoint(stableId, freshKey, Type.TURTLE,
						level.dimension(), turtle.getPosition().immutable(), "Turtle #" + stableId, turtle));
				}
			} else if (ep.type() == Type.SERVER_COMPUTER) {
				// Re-assert chunk-loading tracking while the computer block lives.
				MinecraftServer server = SERVER;
				if (server != null) {
					ServerLevel level = server.getLevel(ep.dimension());
					if (level != null) QIOChunkLoader.trackBlock(level, ep.pos());
				}
			}
		}
	}

	private static final int RESTORE_TICK_INTERVAL = 40;

}
