// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.core;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.api.component.ComputerComponent;
import dan200.computercraft.api.component.ComputerComponents;
import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.api.lua.IComputerSystem;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.lua.ILuaAPIFactory;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.core.input.UserComputerInput;
import dan200.computercraft.core.lua.LuaMachine;
import dan200.computercraft.shared.computer.terminal.NetworkedTerminal;
import dan200.computercraft.shared.computer.terminal.TerminalState;
import dan200.computercraft.shared.pocket.core.PocketBrain;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import org.jetbrains.annotations.Nullable;

public class ServerComputer implements IComputerSystem {
    /** Makes the Lua machine of a computer being turned on (LuaJ by default); unset, no Lua runs. */
    public static @Nullable Function<ServerComputer, Machine> machineFactory = LuaMachine::new;

    private ServerLevel level;
    private BlockPos position;
    private Direction facing = Direction.NORTH;
    private int id;
    private @Nullable String label;
    private final ComputerFamily family;
    private final NetworkedTerminal terminal;
    private final Map<ComputerComponent<?>, Object> components = new HashMap<>();
    private final List<ILuaAPI> apis = new ArrayList<>();
    private final Map<String, Mount> mounts = new LinkedHashMap<>();
    private final Map<String, IPeripheral> peripherals = new LinkedHashMap<>();
    private final Deque<QueuedEvent> events = new ArrayDeque<>();
    private final StringBuilder inputLine = new StringBuilder();
    private @Nullable Machine machine;
    private boolean on;

    public ServerComputer(ServerLevel level, BlockPos position, int id, @Nullable String label, ComputerFamily family,
                          int terminalWidth, int terminalHeight) {
        this.level = level;
        this.position = position;
        this.id = id;
        this.label = label;
        this.family = family;
        terminal = new NetworkedTerminal(terminalWidth, terminalHeight);
    }

    public interface Machine {
        void runLine(String line);

        void handleEvent(String name, Object[] args);

        void close();
    }

    public record QueuedEvent(String name, Object[] args) {
    }

    public <T> void addComponent(ComputerComponent<T> component, T value) {
        components.put(component, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getComponent(ComputerComponent<T> component) {
        return (T) components.get(component);
    }

    @Override
    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public @Nullable String getLabel() {
        return label;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    public ComputerFamily getFamily() {
        return family;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public BlockPos getPosition() {
        return position;
    }

    public void setPosition(ServerLevel level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Startup is immediate and runs on the calling thread; CC: Tweaked starts the computer on its
     * own computer thread.
     */
    public void turnOn() {
        if (on) return;
        on = true;
        for (ILuaAPIFactory factory : ComputerCraftAPI.getAPIFactories()) {
            ILuaAPI api = factory.create(this);
            if (api != null) apis.add(api);
        }
        for (ILuaAPI api : apis) api.startup();
        if (machineFactory != null) machine = machineFactory.apply(this);
    }

    public void shutdown() {
        if (!on) return;
        if (machine != null) machine.close();
        machine = null;
        for (ILuaAPI api : apis) api.shutdown();
        apis.clear();
        peripherals.values().forEach(p -> p.detach(this));
        peripherals.clear();
        mounts.clear();
        terminal.clear();
        inputLine.setLength(0);
        on = false;
    }

    public void reboot() {
        shutdown();
        turnOn();
    }

    public void tick() {
        if (!on) return;
        refreshPeripherals();
        for (ILuaAPI api : List.copyOf(apis)) api.update();
    }

    public void close() {
        shutdown();
        ServerContext.get(level.getServer()).registry().remove(this);
    }

    public @Nullable Machine getMachine() {
        return machine;
    }

    public List<ILuaAPI> getApis() {
        return List.copyOf(apis);
    }

    public NetworkedTerminal getTerminal() {
        return terminal;
    }

    public TerminalState getTerminalState() {
        return new TerminalState(terminal);
    }

    @Override
    public void queueEvent(String event, @Nullable Object... args) {
        Object[] values = args == null ? new Object[0] : args.clone();
        if (events.size() >= 256) events.removeFirst();
        events.addLast(new QueuedEvent(event, values));
        // Events go straight to the machine on the caller's thread, while CC: Tweaked queues them
        // for its computer thread to run later.
        if (machine != null) machine.handleEvent(event, values);
    }

    public List<QueuedEvent> getQueuedEvents() {
        return List.copyOf(events);
    }

    /** Typing is echoed on the terminal; Enter (257) hands the line to the machine, Backspace (259) deletes. */
    public UserComputerInput createComputerInput() {
        return new UserComputerInput() {
            @Override
            public void keyDown(int key) {
                if (key == 257) {
                    String line = inputLine.toString();
                    inputLine.setLength(0);
                    terminal.newLine();
                    if (machine != null) machine.runLine(line);
                } else if (key == 259 && !inputLine.isEmpty()) {
                    inputLine.setLength(inputLine.length() - 1);
                    terminal.setCursorPos(terminal.getCursorX() - 1, terminal.getCursorY());
                    terminal.write(" ");
                    terminal.setCursorPos(terminal.getCursorX() - 1, terminal.getCursorY());
                }
            }

            @Override
            public void keyUp(int key) {
            }

            @Override
            public void charTyped(byte chr) {
                paste(String.valueOf((char) (chr & 0xFF)));
            }

            @Override
            public void paste(String text) {
                inputLine.append(text);
                terminal.print(text);
            }
        };
    }

    /** Mounts are kept by location without slashes at either end; the desired location is given back. */
    @Override
    public String mount(String desiredLocation, Mount mount, String driveName) {
        mounts.put(desiredLocation.replaceAll("^/+|/+$", ""), mount);
        return desiredLocation;
    }

    @Override
    public void unmount(@Nullable String location) {
        // An unknown location is ignored here, where CC: Tweaked throws IllegalStateException for
        // a mount that does not exist.
        if (location != null) mounts.remove(location.replaceAll("^/+|/+$", ""));
    }

    public Map<String, Mount> getMounts() {
        return Map.copyOf(mounts);
    }

    @Override
    public Map<String, IPeripheral> getAvailablePeripherals() {
        if (on) refreshPeripherals();
        return new LinkedHashMap<>(peripherals);
    }

    private void refreshPeripherals() {
        Map<String, IPeripheral> found = findPeripherals();
        peripherals.entrySet().removeIf(e -> {
            IPeripheral now = found.get(e.getKey());
            boolean gone = now == null || !e.getValue().equals(now);
            if (gone) e.getValue().detach(this);
            return gone;
        });
        found.forEach((side, p) -> {
            if (!peripherals.containsKey(side)) {
                peripherals.put(side, p);
                p.attach(this);
            }
        });
    }

    /** A pocket sees its upgrade ("back"); others see neighbouring blocks, and a turtle its upgrades too. */
    private Map<String, IPeripheral> findPeripherals() {
        Map<String, IPeripheral> found = new LinkedHashMap<>();
        if (getComponent(ComputerComponents.POCKET) instanceof PocketBrain pocket) {
            if (pocket.getPeripheral() != null) found.put("back", pocket.getPeripheral());
            return found;
        }
        for (Direction d : Direction.values()) {
            IPeripheral p = level.getCapability(PeripheralCapability.get(), position.relative(d), d.getOpposite());
            if (p != null) found.put(sideName(d), p);
        }
        ITurtleAccess turtle = getComponent(ComputerComponents.TURTLE);
        for (TurtleSide side : turtle == null ? new TurtleSide[0] : TurtleSide.values()) {
            IPeripheral p = turtle.getPeripheral(side);
            if (p != null) found.put(side.name().toLowerCase(), p);
        }
        return found;
    }

    private String sideName(Direction d) {
        if (d == Direction.UP || d == Direction.DOWN) return d == Direction.UP ? "top" : "bottom";
        if (d == facing || d == facing.getOpposite()) return d == facing ? "front" : "back";
        return d == facing.getCounterClockWise() ? "left" : "right";
    }
}
