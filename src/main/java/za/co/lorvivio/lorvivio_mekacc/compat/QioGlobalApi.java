/*
 * Exposes a global Lua table named qio to each CC:Tweaked computer, so scripts can reach a
 * Mekanism QIO frequency through whichever source the computer has: a turtle upgrade, a pocket
 * upgrade, an adjacent or previously bound wall dashboard, an attached QIO peripheral, or a
 * frequency remembered by the computer network. Many calls go through requireFrequency, which
 * walks those sources in a fixed priority order. It stores any live frequency it finds in
 * ComputerQioBinding, so the computer can resolve it later by position and id. The frequency's
 * identity key then scopes the shared services: endpoint listing and labels, the plant registry,
 * the message bus and the craft job queue. Registration with QIOComputerNetwork is refreshed on
 * startup, periodically from update, and again before each frequency lookup.
 */
package za.co.lorvivio.lorvivio_mekacc.compat;

import com.google.gson.JsonObject;

import dan200.computercraft.api.component.ComputerComponents;
import dan200.computercraft.api.lua.IComputerSystem;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.pocket.IPocketAccess;
import dan200.computercraft.api.pocket.IPocketUpgrade;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.shared.turtle.core.TurtleCraftCommand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.bridge.LorvivioBridge;
import za.co.lorvivio.lorvivio_mekacc.jobs.CraftJobStore;
import za.co.lorvivio.lorvivio_mekacc.network.ComputerLabelsSavedData;
import za.co.lorvivio.lorvivio_mekacc.network.ComputerQioBinding;
import za.co.lorvivio.lorvivio_mekacc.network.QIOChunkLoader;
import za.co.lorvivio.lorvivio_mekacc.network.QIOComputerNetwork;
import za.co.lorvivio.lorvivio_mekacc.network.QioMessageBus;
import za.co.lorvivio.lorvivio_mekacc.network.RemoteTerminalService;
import za.co.lorvivio.lorvivio_mekacc.network.TerminalSession;
import za.co.lorvivio.lorvivio_mekacc.peripheral.QIOBlockPeripheral;
import za.co.lorvivio.lorvivio_mekacc.plant.PlantAccess;
import za.co.lorvivio.lorvivio_mekacc.plant.PlantRegistry;
import za.co.lorvivio.lorvivio_mekacc.pocket.PocketQIOPeripheral;
import za.co.lorvivio.lorvivio_mekacc.pocket.PocketQIOUpgrade;
import za.co.lorvivio.lorvivio_mekacc.qio.QIOAccess;
import za.co.lorvivio.lorvivio_mekacc.turtle.TurtleQIOUpgrade;

/**
 * {@code qio} Lua API for QIO dashboards (wall, turtle, pocket, network-bound).
 */
public final class QioGlobalApi implements ILuaAPI {
    /**
     * The computer this API instance belongs to; every level, position, id, component and
     * peripheral lookup below goes through it.
     */
    private final IComputerSystem computer;
    /**
     * Cached turtle side holding the QIO upgrade or a qio_dashboard peripheral; null when the
     * computer is not a turtle or no side qualifies. refreshBinding rewrites it and resolveTurtle
     * revalidates it before use, so a swapped upgrade is picked up on the next call.
     */
    @Nullable
    private TurtleSide turtleSide;

    public QioGlobalApi(IComputerSystem computer) {
        this.computer = computer;
    }

    @Override
    public String[] getNames() {
        // Scripts reach every annotated function through this single global name.
        return new String[] {"qio"};
    }

    @Override
    public void startup() {
        // Caches the turtle side and registers the computer as soon as the API starts, before any
        // script call.
        this.refreshBinding();
        this.ensureNetworkRegistration();
    }

    @Override
    public void update() {
        ServerLevel lvl = this.computer.getLevel();
        // System.currentTimeMillis() / 50 approximates a 20-per-second tick counter, and adding
        // the packed block position staggers computers so they do not all re-register together.
        // The check fires whenever the sum is a multiple of 100; for example, a position packing
        // to 7 fires when the counter reads 193, 293 and so on, roughly every five seconds.
        if (lvl != null
                && (this.computer.getPosition().asLong() + System.currentTimeMillis() / 50L) % 100L == 0L) {
            this.ensureNetworkRegistration();
        }
    }

    @LuaFunction(mainThread = true)
    public final boolean isAvailable() {
        // Registration runs first so the network and binding lookups below can see this computer.
        // Any Throwable from the probes becomes false, which matters because requireFrequency also
        // calls this to pick its error message.
        try {
            this.ensureNetworkRegistration();
            // Sources are tried until one answers. resolveWallDashboard can store a wall binding
            // as a side effect when a dashboard is adjacent.
            return this.resolveTurtle() != null
                    || this.resolvePocketQio() != null
                    || this.resolveWallDashboard() != null
                    || this.resolveAttachedQioPeripheral() != null
                    || this.resolveBoundDashboard() != null
                    || this.resolveFrequencyViaNetwork() != null
                    || this.isRegisteredServerEndpoint();
        } catch (Throwable t) {
            return false;
        }
    }

    @LuaFunction(mainThread = true)
    public final String source() throws LuaException {
        // The order decides the label when several sources exist: turtle, then pocket, then any
        // adjacent or bound dashboard (both reported as wall), then an attached qio_dashboard
        // peripheral, then a network or stored binding. Unlike isAvailable, a missing source
        // raises a Lua error instead of returning false.
        if (this.resolveTurtle() != null) {
            // The side is reported in lower case, e.g. turtle:left.
            return "turtle:" + (this.turtleSide != null ? this.turtleSide.name().toLowerCase() : "?");
        } else if (this.resolvePocketQio() != null) {
            return "pocket";
        } else if (this.resolveWallDashboard() == null && this.resolveBoundDashboard() == null) {
            if (this.resolveAttachedQioPeripheral() != null) {
                return "peripheral";
            }
            if (this.resolveFrequencyViaNetwork() == null && !this.isRegisteredServerEndpoint()) {
                throw new LuaException("No QIO available — equip a Portable QIO Dashboard upgrade (turtle/pocket), or place a wall QIO Dashboard next to this computer");
            }
            return "network";
        } else {
            return "wall";
        }
    }

    /**
     * Re-register this computer (and its turtle or bound dashboard) with the QIO computer network.
     */
    private void ensureNetworkRegistration() {
        // Does nothing until the computer has a server level and a position.
        ServerLevel level = this.computer.getLevel();
        if (level == null) {
            return;
        }

        BlockPos pos = this.computer.getPosition();
        if (pos == null) {
            return;
        }

        // The computer's own position is offered on every pass; repeated calls are expected, since
        // update and most lookups invoke this method.
        QIOComputerNetwork.tryRegisterFromComputer(level, pos);
        // A dashboard bound by an earlier call is also registered under its own block position.
        TileEntityQIODashboard bound = this.resolveBoundDashboard();
        if (bound != null) {
            QIOComputerNetwork.tryRegisterEthernet(level, bound.getBlockPos());
        }

        ITurtleAccess turtle = this.computer.getComponent(ComputerComponents.TURTLE);
        if (turtle != null) {
            // The side is re-read because the upgrade may have changed since the last call.
            // noticeTurtle is sent even when no QIO side is found, but registerTurtle is sent only
            // with a side.
            this.refreshBinding();
            QIOComputerNetwork.noticeTurtle(turtle, this.computer.getID());
            if (this.turtleSide != null) {
                QIOComputerNetwork.registerTurtle(turtle, this.turtleSide);
            }
        }
    }

    /**
     * True if this computer's position has a frequency key in the network or a stored binding.
     */
    private boolean isRegisteredServerEndpoint() {
        // The endpoint counts as registered if the network maps this position to a frequency key,
        // or if ComputerQioBinding stored one for this position and computer id. Only the presence
        // of a key is checked, not whether its frequency is live.
        ServerLevel level = this.computer.getLevel();
        BlockPos pos = this.computer.getPosition();
        if (level != null && pos != null) {
            if (QIOComputerNetwork.frequencyKeyForComputer(level, pos) != null) {
                return true;
            }
            return ComputerQioBinding.frequencyKey(level, pos, this.computer.getID()) != null;
        }
        return false;
    }

    /**
     * Diagnostic snapshot of how this computer sees its QIO sources.
     */
    @LuaFunction(mainThread = true)
    public final Map<String, Object> debug() {
        // Every probe below runs for reporting only, but resolveWallDashboard can still store a
        // wall binding as a side effect of this call.
        Map<String, Object> out = new LinkedHashMap<>();
        ServerLevel level = this.computer.getLevel();
        BlockPos pos = this.computer.getPosition();
        out.put("hasLevel", level != null);
        // Formatted as x,y,z, e.g. 10,64,-3, or the string null when the computer has no position.
        out.put("pos", pos != null ? pos.getX() + "," + pos.getY() + "," + pos.getZ() : "null");
        out.put("turtle", this.resolveTurtle() != null);
        out.put("wall", this.resolveWallDashboard() != null);
        out.put("bound", this.resolveBoundDashboard() != null);
        out.put("registered", this.isRegisteredServerEndpoint());
        out.put("computerId", this.computer.getID());
        out.put("attachedQio", this.resolveAttachedQioPeripheral() != null);

        List<Map<String, Object>> neighbors = new ArrayList<>();
        if (level != null && pos != null) {
            // One row per face, in Direction order (down, up, north, south, west, east). Each row
            // gives the neighbouring block entity's simple class name and whether asQioDashboard
            // accepts it.
            for (Direction d : Direction.values()) {
                BlockEntity be = level.getBlockEntity(pos.relative(d));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("dir", d.getSerializedName());
                if (be == null) {
                    row.put("be", "none");
                } else {
                    row.put("be", be.getClass().getSimpleName());
                    row.put("qioDash", isQioDashboardBe(be));
                }

                neighbors.add(row);
            }
        }

        out.put("neighbors", neighbors);
        List<String> periph = new ArrayList<>();
        // Peripheral enumeration failures are ignored, leaving whatever entries were collected so
        // far. Each entry reads like back=qio_dashboard, with ? for a null peripheral.
        try {
            for (Map.Entry<String, IPeripheral> e : this.computer.getAvailablePeripherals().entrySet()) {
                IPeripheral p = e.getValue();
                periph.add(e.getKey() + "=" + (p != null ? p.getType() : "?"));
            }
        } catch (Exception ignored) {
        }

        out.put("peripherals", periph);
        return out;
    }

    @LuaFunction(mainThread = true)
    public final boolean isLinked() {
        // Exceptions become false, so scripts can poll linkage without pcall; unlike
        // requireFrequency, this never raises.
        try {
            return this.getFrequencyOrNull() != null;
        } catch (Exception e) {
            return false;
        }
    }

    @LuaFunction(mainThread = true)
    public final String getFrequencyName() throws LuaException {
        // There is no link check here; a null frequency is passed straight to
        // QIOAccess.frequencyName.
        QIOFrequency freq = this.getFrequencyOrNull();
        return QIOAccess.frequencyName(freq);
    }

    @LuaFunction(mainThread = true)
    public final String setFrequency(String name, Optional<Boolean> publicFreq) throws LuaException {
        // The public flag defaults to false when the Lua caller omits it.
        return this.setFrequency(name, publicFreq.orElse(false));
    }

    public final String setFrequency(String name, boolean publicFreq) throws LuaException {
        // Only turtles and pockets can change frequency, and a turtle wins if both are present.
        ITurtleAccess turtle = this.resolveTurtle();
        if (turtle != null) {
            TurtleSide side = this.requireTurtleSide(turtle);
            String result = QIOAccess.setFrequency(turtle, side, name, publicFreq);
            // After the change, the turtle is re-registered under its side and tracked by
            // QIOChunkLoader. linkAdjacent makes the same pair of calls.
            QIOComputerNetwork.registerTurtle(turtle, side);
            QIOChunkLoader.trackTurtle(turtle, side);
            return result;
        } else {
            PocketQIOPeripheral pocket = this.resolvePocketQio();
            if (pocket != null) {
                return pocket.setFrequency(name, publicFreq);
            } else {
                throw new LuaException("setFrequency requires a turtle or pocket with the QIO upgrade (wall dashboards are set in Mekanism GUI)");
            }
        }
    }

    @LuaFunction(mainThread = true)
    public final String linkAdjacent() throws LuaException {
        // Turtle only: unlike setFrequency, there is no pocket path.
        ITurtleAccess turtle = this.requireTurtle("linkAdjacent only works on a turtle with the QIO upgrade");
        TurtleSide side = this.requireTurtleSide(turtle);
        String result = QIOAccess.linkAdjacent(turtle, side);
        QIOComputerNetwork.registerTurtle(turtle, side);
        QIOChunkLoader.trackTurtle(turtle, side);
        return result;
    }

    @LuaFunction(mainThread = true)
    public final long getItemCount(String itemName) throws LuaException {
        // Throws when no frequency resolves; the lookup by item name happens in
        // QIOAccess.getStored.
        return QIOAccess.getStored(this.requireFrequency(), itemName);
    }

    @LuaFunction(mainThread = true)
    public final Map<String, Object> getCapacity() throws LuaException {
        return QIOAccess.capacity(this.requireFrequency());
    }

    @LuaFunction(mainThread = true)
    public final List<Map<String, Object>> listItems(Optional<Integer> offset, Optional<Integer> limit) throws LuaException {
        // An omitted offset starts at 0, and an omitted limit uses the configured per-call
        // maximum.
        return this.listItems(offset.orElse(0), limit.orElse(Config.MAX_LISTED_ITEMS_PER_CALL.get()));
    }

    public final List<Map<String, Object>> listItems(int offset, int limit) throws LuaException {
        // The limit is clamped to between 1 and the configured maximum, and a negative offset
        // becomes 0. With a maximum of 100, limit 0 becomes 1 and limit 500 becomes 100, so
        // scripts page through large stores with repeated calls.
        int lim = Math.min(Math.max(1, limit), Config.MAX_LISTED_ITEMS_PER_CALL.get());
        return QIOAccess.listItems(this.requireFrequency(), Math.max(0, offset), lim);
    }

    @LuaFunction(mainThread = true)
    public final long importFromTurtle(int slot, Optional<Integer> count) throws LuaException {
        // Count defaults to 64 when omitted.
        return this.importFromTurtle(slot, count.orElse(64));
    }

    public final long importFromTurtle(int slot, int count) throws LuaException {
        ITurtleAccess turtle = this.requireTurtle("importFromTurtle requires a turtle");
        return QIOAccess.importFromTurtle(turtle, this.requireTurtleSide(turtle), slot, count);
    }

    @LuaFunction(mainThread = true)
    public final long exportToTurtle(String itemName, int count, Optional<Integer> slot) throws LuaException {
        // Slot defaults to 0 when omitted and is passed as is to QIOAccess.exportToTurtle.
        return this.exportToTurtle(itemName, count, slot.orElse(0));
    }

    public final long exportToTurtle(String itemName, int count, int slot) throws LuaException {
        ITurtleAccess turtle = this.requireTurtle("exportToTurtle requires a turtle");
        return QIOAccess.exportToTurtle(turtle, this.requireTurtleSide(turtle), itemName, count, slot);
    }

    @LuaFunction(mainThread = true)
    public final Map<String, Object> refuel(int maxItems) throws LuaException {
        ITurtleAccess turtle = this.requireTurtle("refuel requires a turtle with QIO upgrade");
        TurtleSide side = this.requireTurtleSide(turtle);
        Map<String, Object> result = QIOAccess.refuelFromQio(turtle, side, maxItems);
        // The turtle is tracked by the chunk loader again after refueling, as in setFrequency and
        // linkAdjacent.
        QIOChunkLoader.trackTurtle(turtle, side);
        return result;
    }

    /**
     * Not marked mainThread. executeCommand queues the craft command on the turtle and returns a
     * MethodResult that waits for the turtle to run it, so the Lua call yields instead of
     * blocking.
     */
    @LuaFunction
    public final MethodResult craft(Optional<Integer> limit) throws LuaException {
        ITurtleAccess turtle = this.requireTurtle("craft requires a turtle with QIO upgrade");
        // Called only for its check, so crafting is refused on a turtle without a QIO side.
        this.requireTurtleSide(turtle);
        int count = limit.orElse(64);
        // Accepts 0 to 64 inclusive; for example, 65 or -1 raises the out-of-range error.
        if (count >= 0 && count <= 64) {
            return turtle.executeCommand(new TurtleCraftCommand(count));
        } else {
            throw new LuaException("Craft limit out of range (" + count + ")");
        }
    }

    /**
     * Place items from QIO and craft a shaped recipe.
     *
     * @param layout map of turtle inventory slot → item id, e.g. {@code {[1]="minecraft:stick", [2]="minecraft:stick", [5]="minecraft:diamond"}}
     * @return {@code true} if the craft succeeded
     */
    @LuaFunction(mainThread = true)
    public final boolean craftShaped(Map<?, ?> layout) throws LuaException {
        ITurtleAccess turtle = this.requireTurtle("craftShaped requires a turtle with QIO upgrade");
        TurtleSide side = this.requireTurtleSide(turtle);
        // Lua tables arrive as generic maps whose numeric keys are usually doubles. This map
        // collects slot number to trimmed item id.
        Map<Integer, String> slots = new LinkedHashMap<>();
        if (layout != null) {
            for (Map.Entry<?, ?> e : layout.entrySet()) {
                Object k = e.getKey();
                Object v = e.getValue();
                // Entries with a null value are dropped.
                if (v == null) {
                    continue;
                }

                int slot;
                // A number key truncates, so 5.0 gives slot 5 and 2.7 gives slot 2. A string key
                // such as "5" is parsed, and any other key is skipped silently.
                if (k instanceof Number n) {
                    slot = n.intValue();
                } else {
                    try {
                        slot = Integer.parseInt(String.valueOf(k));
                    } catch (NumberFormatException ex) {
                        continue;
                    }
                }

                String id = String.valueOf(v).trim();
                // Blank ids and the literal strings nil and false are dropped, so a Lua false
                // value, which stringifies as false, leaves the slot empty. If both 1 and "1"
                // appear, the entry seen later in iteration order replaces the earlier one.
                if (!id.isEmpty() && !"nil".equals(id) && !"false".equals(id)) {
                    slots.put(slot, id);
                }
            }
        }

        // An empty result is an error rather than a no-op, whether the table was empty or every
        // entry was filtered out.
        if (slots.isEmpty()) {
            throw new LuaException("craftShaped layout is empty");
        } else {
            // Slot numbers are not range-checked here; QIOAccess.craftShaped receives them exactly
            // as parsed.
            return QIOAccess.craftShaped(turtle, side, slots);
        }
    }

    @LuaFunction
    public final Object getFuelLevel() throws LuaException {
        ITurtleAccess turtle = this.requireTurtle("getFuelLevel requires a turtle");
        // Returns either the string unlimited or a number, so Lua callers must check the type;
        // getFuelLimit below follows the same rule.
        if (!turtle.isFuelNeeded()) {
            return "unlimited";
        } else {
            return turtle.getFuelLevel();
        }
    }

    @LuaFunction
    public final Object getFuelLimit() throws LuaException {
        ITurtleAccess turtle = this.requireTurtle("getFuelLimit requires a turtle");
        if (!turtle.isFuelNeeded()) {
            return "unlimited";
        } else {
            return turtle.getFuelLimit();
        }
    }

    /**
     * List computers/turtles on the same QIO frequency.
     */
    @LuaFunction(mainThread = true)
    public final List<Map<String, Object>> listComputers() throws LuaException {
        // Registration, a notice for this turtle and a refresh of all turtles run first, so the
        // list reflects endpoints as of this call, including this one.
        this.ensureNetworkRegistration();
        ITurtleAccess self = this.computer.getComponent(ComputerComponents.TURTLE);
        if (self != null) {
            QIOComputerNetwork.noticeTurtle(self, this.computer.getID());
        }
        QIOComputerNetwork.refreshAllTurtles();
        QIOFrequency freq = this.requireFrequency();
        String key = QIOAccess.frequencyIdentityKey(freq);
        List<Map<String, Object>> out = new ArrayList<>();
        for (QIOComputerNetwork.Endpoint ep : QIOComputerNetwork.listForFrequency(key)) {
            int id = ep.computerId();
            // Endpoints with a negative computer id are left out of the listing.
            if (id < 0) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            // The label is read from server saved data for this id and frequency key, with the
            // endpoint's default label passed along.
            row.put("label", ComputerLabelsSavedData.getLabel(id, key, ep.defaultLabel()));
            // The endpoint type enum's name, in lower case.
            row.put("type", ep.type().name().toLowerCase());
            row.put("loaded", ep.isLoaded());
            out.add(row);
        }
        return out;
    }

    /**
     * Rename an endpoint on this frequency (stored on the server).
     */
    @LuaFunction(mainThread = true)
    public final void setComputerLabel(String target, String label) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        String key = QIOAccess.frequencyIdentityKey(freq);
        // The target is matched as an id or a name within this frequency's key only.
        QIOComputerNetwork.Endpoint ep = QIOComputerNetwork.findByIdOrName(key, target);
        if (ep == null) {
            throw new LuaException("No endpoint matching '" + target + "' (use id or unique name)");
        }
        // setLabelUnique reports problems by returning a message instead of throwing; a non-null
        // message is rethrown as a Lua error.
        String err = ComputerLabelsSavedData.setLabelUnique(ep.computerId(), key, label);
        if (err != null) {
            throw new LuaException(err);
        }
    }

    /**
     * Switch the viewing player's terminal to another endpoint on this frequency.
     */
    @LuaFunction(mainThread = true)
    public final boolean openEndpoint(String target) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        String key = QIOAccess.frequencyIdentityKey(freq);
        ServerLevel level = this.computer.getLevel();
        // The server is needed to find which player has this computer's terminal open.
        if (level != null && level.getServer() != null) {
            QIOComputerNetwork.Endpoint ep = QIOComputerNetwork.findByIdOrName(key, target);
            if (ep == null) {
                throw new LuaException("No endpoint matching '" + target + "' (use id or unique name)");
            }
            ServerPlayer player = RemoteTerminalService.findViewingPlayer(level.getServer(), this.computer.getID());
            if (player == null) {
                throw new LuaException("No player viewing this terminal (open the GUI first)");
            }
            // Switching to the endpoint already being shown is refused before any terminal change.
            if (ep.computerId() == this.computer.getID()) {
                throw new LuaException("Already on that endpoint");
            }
            // RemoteTerminalService receives the target id along with this computer's id, level
            // and position. A false result becomes a Lua error rather than a silent no-op.
            boolean ok =
                    RemoteTerminalService.openEndpoint(
                            player, key, ep.computerId(), this.computer.getID(), level, this.computer.getPosition());
            if (!ok) {
                throw new LuaException("Failed to open endpoint " + target);
            }
            return true;
        } else {
            throw new LuaException("World not ready");
        }
    }

    /**
     * Return to the previous terminal endpoint.
     */
    @LuaFunction(mainThread = true)
    public final boolean openReturn() throws LuaException {
        ServerLevel level = this.computer.getLevel();
        if (level != null && level.getServer() != null) {
            ServerPlayer player =
                    RemoteTerminalService.findViewingPlayer(level.getServer(), this.computer.getID());
            if (player == null) {
                throw new LuaException("No player viewing this terminal");
            }
            // depth counts the player's stacked terminal sessions; zero means there is nothing to
            // return to. This is checked before asking the service to switch.
            if (TerminalSession.depth(player) <= 0) {
                throw new LuaException("No previous terminal (nothing to return to)");
            }
            if (!RemoteTerminalService.openReturn(player)) {
                throw new LuaException("Failed to return");
            }
            return true;
        }
        throw new LuaException("World not ready");
    }

    @LuaFunction
    public final boolean canReturn() {
        // Non-throwing form of the checks openReturn makes: returns false when the level, server
        // or viewing player is missing or the session depth is zero.
        ServerLevel level = this.computer.getLevel();
        if (level != null && level.getServer() != null) {
            ServerPlayer player =
                    RemoteTerminalService.findViewingPlayer(level.getServer(), this.computer.getID());

            return player != null && TerminalSession.depth(player) > 0;
        } else {
            return false;
        }
    }

    /**
     * Quick help summary of the API.
     */
    @LuaFunction
    public final String help() {
        // A fixed string, not generated from the annotated methods, so it must be edited by hand
        // when functions are added or renamed.
        return "qio.refuel  listItems  listComputers  openEndpoint  setFrequency | plants: scanPlants listPlants plantStatus scram activate setBurnRate setInjectionRate setDumpMode setPortMode | msg: send receive broadcast | jobs: addCraftJob listCraftJobs claimCraftJob | bridgeStatus()";
    }

    @LuaFunction
    public final Map<String, Object> getPosition() {
        Map<String, Object> out = new LinkedHashMap<>();
        BlockPos pos = this.computer.getPosition();
        ServerLevel level = this.computer.getLevel();
        // Coordinates and dimension are each omitted when unknown, so the returned table can be
        // empty.
        if (pos != null) {
            out.put("x", pos.getX());
            out.put("y", pos.getY());
            out.put("z", pos.getZ());
        }

        if (level != null) {
            // Dimension id as a namespaced string, e.g. minecraft:overworld.
            out.put("dimension", level.dimension().location().toString());
        }

        return out;
    }

    @LuaFunction(mainThread = true)
    public final int scanPlants() throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        ServerLevel level = this.computer.getLevel();
        BlockPos pos = this.computer.getPosition();
        if (level != null && pos != null) {
            // Scans around this computer's position and registers plants under this frequency's
            // key and this computer's id, returning PlantRegistry's integer result.
            return PlantRegistry.scanAndRegister(level, pos, QIOAccess.frequencyIdentityKey(freq), this.computer.getID());
        } else {
            throw new LuaException("World not ready");
        }
    }

    @LuaFunction(mainThread = true)
    public final String registerPlant(int x, int y, int z, Optional<String> label) throws LuaException {
        // A missing label is passed on as null.
        return this.registerPlant(x, y, z, label.orElse(null));
    }

    public final String registerPlant(int x, int y, int z, @Nullable String label) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        ServerLevel level = this.computer.getLevel();
        if (level == null) {
            throw new LuaException("World not ready");
        } else {
            // No distance or bounds check is made on the coordinates before they reach
            // PlantRegistry.registerAt.
            return PlantRegistry.registerAt(level, new BlockPos(x, y, z), QIOAccess.frequencyIdentityKey(freq), this.computer.getID(), label);
        }
    }

    @LuaFunction(mainThread = true)
    public final List<Map<String, Object>> listPlants() throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        ServerLevel level = this.computer.getLevel();
        // level may be null here; it is passed through to PlantRegistry.listMaps.
        return PlantRegistry.listMaps(QIOAccess.frequencyIdentityKey(freq), level);
    }

    @LuaFunction(mainThread = true)
    public final Map<String, Object> plantStatus(String plantId) throws LuaException {
        PlantRegistry.Entry entry = this.requirePlant(plantId);
        // Each plant entry carries its own level handle, so a plant in another dimension is
        // reached through that dimension's level rather than the computer's. A null level is
        // reported as an unloaded dimension.
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) {
            throw new LuaException("Plant dimension unloaded");
        } else {
            return PlantAccess.status(level, entry.handle());
        }
    }

    @LuaFunction(mainThread = true)
    public final String scram(String plantId) throws LuaException {
        // Same frequency-scoped lookup and unloaded-dimension check as plantStatus.
        PlantRegistry.Entry entry = this.requirePlant(plantId);
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) {
            throw new LuaException("Plant dimension unloaded");
        } else {
            return PlantAccess.scram(level, entry.handle());
        }
    }

    @LuaFunction(mainThread = true)
    public final String activatePlant(String plantId) throws LuaException {
        // Same lookup and dimension check as plantStatus, then activation through PlantAccess.
        PlantRegistry.Entry entry = this.requirePlant(plantId);
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) {
            throw new LuaException("Plant dimension unloaded");
        } else {
            return PlantAccess.activate(level, entry.handle());
        }
    }

    @LuaFunction(mainThread = true)
    public final void setBurnRate(String plantId, double rate) throws LuaException {
        // The rate is passed unchecked to PlantAccess.setBurnRate after the usual plant lookup.
        PlantRegistry.Entry entry = this.requirePlant(plantId);
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) {
            throw new LuaException("Plant dimension unloaded");
        } else {
            PlantAccess.setBurnRate(level, entry.handle(), rate);
        }
    }

    @LuaFunction(mainThread = true)
    public final void setInjectionRate(String plantId, int rate) throws LuaException {
        // The rate is passed unchecked to PlantAccess.setInjectionRate after the usual plant
        // lookup.
        PlantRegistry.Entry entry = this.requirePlant(plantId);
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) {
            throw new LuaException("Plant dimension unloaded");
        } else {
            PlantAccess.setInjectionRate(level, entry.handle(), rate);
        }
    }

    @LuaFunction(mainThread = true)
    public final void setDumpMode(String plantId, String mode) throws LuaException {
        // The mode string is passed as is to PlantAccess.setDumpMode, which handles its parsing.
        PlantRegistry.Entry entry = this.requirePlant(plantId);
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) {
            throw new LuaException("Plant dimension unloaded");
        } else {
            PlantAccess.setDumpMode(level, entry.handle(), mode);
        }
    }

    @LuaFunction(mainThread = true)
    public final String setPortMode(int x, int y, int z, String mode) throws LuaException {
        // Called only to require a link. The port position is not looked up in the plant registry,
        // so any coordinates reach PlantAccess.setPortMode.
        this.requireFrequency();
        ServerLevel level = this.computer.getLevel();
        if (level == null) {
            throw new LuaException("World not ready");
        } else {
            return PlantAccess.setPortMode(level, new BlockPos(x, y, z), mode);
        }
    }

    @LuaFunction(mainThread = true)
    public final boolean setPlantLabel(String plantId, String label) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        // The outcome of setLabel is not inspected; true is returned whenever a frequency
        // resolved.
        PlantRegistry.setLabel(plantId, QIOAccess.frequencyIdentityKey(freq), label);
        return true;
    }

    /**
     * Lookups are scoped by frequency key, so a plant id registered on another frequency is
     * reported as unknown.
     */
    private PlantRegistry.Entry requirePlant(String plantId) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        PlantRegistry.Entry entry = PlantRegistry.get(plantId, QIOAccess.frequencyIdentityKey(freq));
        if (entry == null) {
            throw new LuaException("Unknown plant '" + plantId + "' — run qio.scanPlants() near the multiblock first");
        } else {
            return entry;
        }
    }

    /**
     * Send a message to another computer on this frequency.
     */
    @LuaFunction(mainThread = true)
    public final boolean send(int targetId, int channel, Object payload) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        // The sender id is this computer's; the boolean result comes from QioMessageBus.send.
        return QioMessageBus.send(QIOAccess.frequencyIdentityKey(freq), this.computer.getID(), targetId, channel, payload);
    }

    /**
     * Broadcast to the endpoints on this frequency.
     */
    @LuaFunction(mainThread = true)
    public final int broadcast(int channel, Object payload) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        String key = QIOAccess.frequencyIdentityKey(freq);
        ArrayList<Integer> ids = new ArrayList<>();
        // Every endpoint id on the frequency is collected unfiltered, including this computer's
        // own id and any negative ids that listComputers hides.
        for (QIOComputerNetwork.Endpoint ep : QIOComputerNetwork.listForFrequency(key)) {
            ids.add(ep.computerId());
        }

        // The returned count comes from QioMessageBus.broadcast.
        return QioMessageBus.broadcast(key, this.computer.getID(), channel, payload, ids);
    }

    /**
     * Take the next inbox message, or {@code nil} if empty.
     */
    @LuaFunction(mainThread = true)
    @Nullable
    public final Map<String, Object> receive(Optional<Integer> channel) throws LuaException {
        // An omitted channel is passed on as null rather than a number.
        return this.receiveChannel(channel.orElse(null));
    }

    @Nullable
    public final Map<String, Object> receive(int channel) throws LuaException {
        return this.receiveChannel(channel);
    }

    @Nullable
    private Map<String, Object> receiveChannel(@Nullable Integer channel) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        // The inbox is addressed by frequency key and this computer's id, so the inbox read
        // depends on the currently resolved frequency.
        QioMessageBus.Message msg = QioMessageBus.receive(QIOAccess.frequencyIdentityKey(freq), this.computer.getID(), channel);
        // Returned as nil in Lua when the bus has no message to give.
        if (msg == null) {
            return null;
        } else {
            // Fields are copied from the bus message into a plain map so they reach Lua as a
            // table.
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("from", msg.fromId());
            out.put("channel", msg.channel());
            out.put("payload", msg.payload());
            out.put("tick", msg.tick());
            return out;
        }
    }

    /**
     * Add a craft request to this frequency's job queue.
     */
    @LuaFunction(mainThread = true)
    public final Map<String, Object> addCraftJob(String itemId, int target, Optional<Integer> priority) throws LuaException {
        // Priority defaults to 0 when omitted.
        return this.addCraftJob(itemId, target, priority.orElse(0));
    }

    public final Map<String, Object> addCraftJob(String itemId, int target, int priority) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        // Jobs are stored per frequency key, and the created job is returned as a map.
        CraftJobStore.Job job = CraftJobStore.require().add(QIOAccess.frequencyIdentityKey(freq), itemId, target, priority);
        return job.toMap();
    }

    @LuaFunction(mainThread = true)
    public final List<Map<String, Object>> listCraftJobs() throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        return CraftJobStore.require().list(QIOAccess.frequencyIdentityKey(freq));
    }

    @LuaFunction(mainThread = true)
    @Nullable
    public final Map<String, Object> claimCraftJob() throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        // The claim is tagged with this computer's id; a null result reaches Lua as nil.
        return CraftJobStore.require().claim(QIOAccess.frequencyIdentityKey(freq), this.computer.getID());
    }

    @LuaFunction(mainThread = true)
    public final boolean removeCraftJob(String jobId) throws LuaException {
        QIOFrequency freq = this.requireFrequency();
        // The frequency key is passed along with the job id.
        return CraftJobStore.require().remove(jobId, QIOAccess.frequencyIdentityKey(freq));
    }

    /**
     * Status of the outbound bridge.
     */
    @LuaFunction
    public final Map<String, Object> bridgeStatus() {
        Map<String, Object> out = new LinkedHashMap<>();
        // Copies the bridge snapshot's fields into a plain map so they reach Lua as a table. Not
        // marked mainThread.
        JsonObject snap = LorvivioBridge.statusSnapshot();
        out.put("enabled", snap.get("enabled").getAsBoolean());
        out.put("url", snap.get("url").getAsString());
        out.put("hasToken", snap.get("hasToken").getAsBoolean());
        out.put("lastOkMillis", snap.get("lastOkMillis").getAsLong());
        out.put("lastError", snap.get("lastError").getAsString());
        out.put("inFlight", snap.get("inFlight").getAsBoolean());
        return out;
    }

    @LuaFunction(mainThread = true)
    public final boolean bridgeHeartbeat() {
        if (!LorvivioBridge.isEnabled()) {
            return false;
        } else {
            // Returns true as soon as the heartbeat is started asynchronously; it does not report
            // whether the heartbeat succeeded.
            LorvivioBridge.heartbeatAsync();
            return true;
        }
    }

    private void refreshBinding() {
        // Cleared first, so a turtle that lost its upgrade ends up with no side.
        this.turtleSide = null;
        ITurtleAccess turtle = this.computer.getComponent(ComputerComponents.TURTLE);
        if (turtle != null) {
            // The first qualifying side in TurtleSide order wins. Either the TurtleQIOUpgrade
            // class or any peripheral of type qio_dashboard counts.
            for (TurtleSide side : TurtleSide.values()) {
                if (turtle.getUpgrade(side) instanceof TurtleQIOUpgrade || isQioPeripheral(turtle.getPeripheral(side))) {
                    this.turtleSide = side;
                    return;
                }
            }
        }
    }

    private static boolean isQioPeripheral(@Nullable IPeripheral p) {
        // Matched by the peripheral type string, so any peripheral reporting qio_dashboard is
        // treated as a QIO dashboard.
        return p != null && "qio_dashboard".equals(p.getType());
    }

    @Nullable
    private PocketQIOPeripheral resolvePocketQio() {
        try {
            // An already attached PocketQIOPeripheral is preferred.
            for (IPeripheral p : this.computer.getAvailablePeripherals().values()) {
                if (p instanceof PocketQIOPeripheral pocket) {
                    return pocket;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            // Otherwise, a new wrapper is built from the pocket's upgrade on each call, so nothing
            // is cached between calls.
            IPocketAccess pocket = this.computer.getComponent(ComputerComponents.POCKET);
            if (pocket != null && pocket.getUpgrade() != null) {
                IPocketUpgrade up = pocket.getUpgrade().upgrade();
                if (!(up instanceof PocketQIOUpgrade)) {
                    return null;
                } else {
                    return new PocketQIOPeripheral(pocket);
                }
            } else {
                return null;
            }
        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    private ITurtleAccess resolveTurtle() {
        ITurtleAccess turtle = this.computer.getComponent(ComputerComponents.TURTLE);
        if (turtle == null) {
            return null;
        } else {
            // Fast path: the cached side is reused while it still holds the upgrade or a
            // qio_dashboard peripheral; otherwise both sides are rescanned.
            if (this.turtleSide != null && (turtle.getUpgrade(this.turtleSide) instanceof TurtleQIOUpgrade || isQioPeripheral(turtle.getPeripheral(this.turtleSide)))) {
                return turtle;
            } else {
                this.refreshBinding();
                return this.turtleSide != null ? turtle : null;
            }
        }
    }

    @Nullable
    private TileEntityQIODashboard resolveWallDashboard() {
        ServerLevel level = this.computer.getLevel();
        if (level == null) {
            return null;
        } else {
            BlockPos pos = this.computer.getPosition();
            if (pos == null) {
                return null;
            } else {
                // The first dashboard in Direction order is used. Finding one stores a wall
                // binding with its position and frequency, so later calls can resolve it through
                // resolveBoundDashboard.
                for (Direction d : Direction.values()) {
                    BlockEntity be = level.getBlockEntity(pos.relative(d));
                    TileEntityQIODashboard dash = asQioDashboard(be);
                    if (dash != null) {
                        ComputerQioBinding.bindWall(level, pos, dash.getBlockPos(), dash.getFrequency());
                        return dash;
                    }
                }

                // With no adjacent dashboard, the stored binding for this computer is tried.
                return this.resolveBoundDashboard();
            }
        }
    }

    @Nullable
    private TileEntityQIODashboard resolveBoundDashboard() {
        ServerLevel level = this.computer.getLevel();
        BlockPos pos = this.computer.getPosition();
        // Bindings are keyed by level, position and computer id; any missing part yields null.
        return level != null && pos != null ? ComputerQioBinding.resolveDashboard(level, pos, this.computer.getID()) : null;
    }

    @Nullable
    private IPeripheral resolveAttachedQioPeripheral() {
        try {
            // Returns the first attached peripheral of type qio_dashboard; enumeration errors give
            // null.
            for (IPeripheral p : this.computer.getAvailablePeripherals().values()) {
                if (isQioPeripheral(p)) {
                    return p;
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    private static boolean isQioDashboardBe(@Nullable BlockEntity be) {
        return asQioDashboard(be) != null;
    }

    @Nullable
    private static TileEntityQIODashboard asQioDashboard(@Nullable BlockEntity be) {
        if (be == null) {
            return null;
        } else if (be instanceof TileEntityQIODashboard dash) {
            return dash;
        } else {
            String n = be.getClass().getName();
            if (!n.contains("TileEntityQIODashboard") && !n.endsWith("QIODashboard")) {
                return null;
            } else {
                try {
                    return (TileEntityQIODashboard)be;
                } catch (ClassCastException ignored) {
                    return null;
                }
            }
        }
    }

    private ITurtleAccess requireTurtle(String err) throws LuaException {
        ITurtleAccess turtle = this.resolveTurtle();
        if (turtle == null) {
            throw new LuaException(err);
        } else {
            return turtle;
        }
    }

    private TurtleSide requireTurtleSide(ITurtleAccess turtle) throws LuaException {
        // Refreshes only when nothing is cached. Every caller reaches this after resolveTurtle has
        // validated or refreshed the side.
        if (this.turtleSide == null) {
            this.refreshBinding();
        }

        if (this.turtleSide == null) {
            throw new LuaException("No QIO Dashboard upgrade on this turtle (left/right)");
        } else {
            return this.turtleSide;
        }
    }

    @Nullable
    private QIOFrequency getFrequencyOrNull() {
        // Priority order is turtle, pocket, wall or bound dashboard, attached QIO block
        // peripheral, then network. Each live hit is written to ComputerQioBinding so
        // resolveFrequencyViaNetwork can find it later.
        this.ensureNetworkRegistration();
        ServerLevel level = this.computer.getLevel();
        BlockPos pos = this.computer.getPosition();
        ITurtleAccess turtle = this.resolveTurtle();
        if (turtle != null && this.turtleSide != null) {
            QIOFrequency f = QIOAccess.resolveFrequency(turtle, this.turtleSide);
            // A frequency that resolves but is not live falls through to the next source instead
            // of being returned.
            if (QIOAccess.isLiveFrequency(f)) {
                if (level != null && pos != null) {
                    ComputerQioBinding.bindFrequency(level, pos, this.computer.getID(), f);
                }

                return f;
            }
        }

        PocketQIOPeripheral pocketQio = this.resolvePocketQio();
        if (pocketQio != null) {
            QIOFrequency f = pocketQio.resolveFrequency();
            if (QIOAccess.isLiveFrequency(f)) {
                if (level != null && pos != null) {
                    ComputerQioBinding.bindFrequency(level, pos, this.computer.getID(), f);
                }

                return f;
            }
        }

        TileEntityQIODashboard wall = this.resolveWallDashboard();
        if (wall != null) {
            QIOFrequency f = QIOAccess.frequencyFromDashboardTile(wall);
            // The wall binding is stored for any non-null frequency before the liveness check,
            // keeping the dashboard position bound even when the frequency is not live.
            if (f != null && level != null && pos != null) {
                ComputerQioBinding.bindWall(level, pos, wall.getBlockPos(), f);
            }

            if (QIOAccess.isLiveFrequency(f)) {
                return f;
            }
        }

        IPeripheral p = this.resolveAttachedQioPeripheral();
        // Only QIOBlockPeripheral exposes a frequency; other qio_dashboard peripherals fall
        // through to the network path.
        if (p instanceof QIOBlockPeripheral block) {
            QIOFrequency f = block.getDashboardFrequency();
            if (QIOAccess.isLiveFrequency(f)) {
                if (level != null && pos != null) {
                    ComputerQioBinding.bindFrequency(level, pos, this.computer.getID(), f);
                }

                return f;
            }
        }

        return this.resolveFrequencyViaNetwork();
    }

    /**
     * Resolve the frequency from the stored binding, a bound or adjacent dashboard, or the network's frequency key.
     */
    @Nullable
    private QIOFrequency resolveFrequencyViaNetwork() {
        ServerLevel level = this.computer.getLevel();
        BlockPos pos = this.computer.getPosition();
        if (level != null && pos != null) {
            // Tried in turn: the stored binding, then a bound dashboard or else one the network
            // finds adjacent, then a frequency key.
            QIOFrequency f = ComputerQioBinding.resolveFrequency(level, pos, this.computer.getID());
            if (QIOAccess.isLiveFrequency(f)) {
                return f;
            }

            TileEntityQIODashboard dash = this.resolveBoundDashboard();
            if (dash == null) {
                dash = QIOComputerNetwork.findAdjacentDashboard(level, pos);
            }

            if (dash != null) {
                f = QIOAccess.frequencyFromDashboardTile(dash);
                if (f != null) {
                    // A dashboard's frequency is bound before the liveness check, as in
                    // getFrequencyOrNull.
                    ComputerQioBinding.bindWall(level, pos, dash.getBlockPos(), f);
                }

                if (QIOAccess.isLiveFrequency(f)) {
                    return f;
                }
            }

            // The key stored for this computer wins over the network's key for this position.
            String key = ComputerQioBinding.frequencyKey(level, pos, this.computer.getID());
            if (key == null) {
                key = QIOComputerNetwork.frequencyKeyForComputer(level, pos);
            }

            // Whatever the key resolves to is returned, and bound if non-null, without the
            // isLiveFrequency check used in the earlier steps.
            f = QIOAccess.resolveFromIdentityKey(key);
            if (f != null) {
                ComputerQioBinding.bindFrequency(level, pos, this.computer.getID(), f);
            }

            return f;
        } else {
            return null;
        }
    }

    private QIOFrequency requireFrequency() throws LuaException {
        QIOFrequency freq = this.getFrequencyOrNull();
        if (freq == null) {
            // isAvailable only picks the error text: no source at all versus a source with no
            // usable frequency. It repeats the source lookups, but only on this failure path.
            if (!this.isAvailable()) {
                throw new LuaException("No QIO available — equip Portable QIO Dashboard upgrade or place a wall QIO Dashboard next to this computer. Run: qio debug");
            } else {
                throw new LuaException("QIO not linked — qio.setFrequency(\"name\") on a turtle, or set the wall dashboard frequency in Mekanism GUI");
            }
        } else {
            return freq;
        }
    }
}
