// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.core.lua;

import static dan200.computercraft.core.lua.LuaValues.fn;

import dan200.computercraft.api.component.ComputerComponents;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.api.turtle.TurtleUpgradeType;
import dan200.computercraft.api.turtle.TurtleVerb;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.terminal.NetworkedTerminal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.BaseLib;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseMathLib;

/**
 * A computer's Lua machine (LuaJ, run on the calling thread): base, string, table and math libraries, the computer's
 * ILuaAPIs under their names, print/write/term on its terminal, os, peripheral, fs, shell, require, and turtle on
 * turtles. The rom/autorun files run when it starts.
 */
public final class LuaMachine implements ServerComputer.Machine {
    private static final long TIMEOUT_NANOS = 5_000_000_000L;

    /** What a run printed, the text of what it returned, and its error (null when it ran through). */
    public record Result(String printed, List<String> values, @Nullable String error) {
        public boolean ok() {
            return error == null;
        }
    }

    private final ServerComputer computer;
    private final NetworkedTerminal terminal;
    private final Globals globals = new Globals();
    private final LuaFiles files;
    private final Deque<Varargs> pending = new ArrayDeque<>();
    private final Map<LuaValue, IPeripheral> wrapped = new WeakHashMap<>();
    private final StringBuilder printed = new StringBuilder();
    private long deadline = Long.MAX_VALUE;
    private boolean timedOut;

    public LuaMachine(ServerComputer computer) {
        this.computer = computer;
        this.terminal = computer.getTerminal();
        LuaTable pkg = new LuaTable();
        pkg.set("loaded", new LuaTable());
        globals.set("package", pkg);
        globals.load(new BaseLib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new JseMathLib());
        globals.load(new Guard());
        // The debug global is removed here, while CC: Tweaked gives programs a debug library.
        globals.set("debug", LuaValue.NIL);
        pkg.get("loaded").set("debug", LuaValue.NIL);
        LoadState.install(globals);
        LuaC.install(globals);
        // An identity error handler keeps error messages free of the debug library's stack traces.
        globals.running.errorfunc = fn(a -> a.arg1());
        files = new LuaFiles(computer, globals, this::print);
        globals.finder = files::open;
        for (ILuaAPI api : computer.getApis()) {
            LuaTable table = LuaValues.wrap(api);
            for (String name : api.getNames()) globals.set(name, table);
        }
        // print and write return nothing here, where CraftOS returns the number of lines printed.
        globals.set("print", fn(a -> {
            StringBuilder s = new StringBuilder();
            for (int i = 1; i <= a.narg(); i++) s.append(i > 1 ? "\t" : "").append(globals.get("tostring").call(a.arg(i)).tojstring());
            print(s + "\n");
            return LuaValue.NONE;
        }));
        globals.set("write", fn(a -> {
            print(a.arg1().tojstring());
            return LuaValue.NONE;
        }));
        globals.set("term", termApi());
        globals.set("os", osApi());
        globals.set("peripheral", peripheralApi());
        globals.set("fs", files.fsApi());
        globals.set("shell", files.shellApi());
        globals.set("require", files.require());
        ITurtleAccess turtle = computer.getComponent(ComputerComponents.TURTLE);
        if (turtle != null) globals.set("turtle", turtleApi(turtle));
        guarded(() -> {
            if (files.isDir("rom/autorun")) for (String f : files.list("rom/autorun")) files.runProgram("rom/autorun/" + f, new LuaValue[0]);
            return null;
        });
    }

    /** Runs a chunk (an expression's values are returned) and gives what it printed and returned, or its error. */
    public Result run(String code) {
        return guarded(() -> {
            printed.setLength(0);
            try {
                LuaValue chunk;
                try {
                    chunk = globals.load("return " + code, "lua");
                } catch (LuaError e) {
                    chunk = globals.load(code, "lua");
                }
                Varargs r = chunk.invoke();
                List<String> values = new ArrayList<>();
                for (int i = 1; i <= r.narg(); i++) values.add(globals.get("tostring").call(r.arg(i)).tojstring());
                return new Result(printed.toString(), values, null);
            } catch (LuaError e) {
                return new Result(printed.toString(), List.of(), message(e));
            }
        });
    }

    /** A line typed at the computer: run, with its values or error printed after its output. */
    @Override
    public void runLine(String line) {
        Result r = run(line);
        if (!r.ok()) print(r.error() + "\n");
        else if (!r.values().isEmpty()) print(String.join("\t", r.values()) + "\n");
    }

    /** Events wait here for os.pullEvent (they are kept on the computer as well). */
    @Override
    public void handleEvent(String name, Object[] args) {
        if (pending.size() >= 256) pending.removeFirst();
        pending.addLast(LuaValue.varargsOf(LuaValue.valueOf(name), LuaValues.varargs(args)));
    }

    @Override
    public void close() {
        pending.clear();
        wrapped.clear();
    }

    static String message(LuaError e) {
        LuaValue m = e.getMessageObject();
        return m == null ? String.valueOf(e.getMessage()) : m.tojstring();
    }

    private <T> T guarded(Supplier<T> body) {
        deadline = System.nanoTime() + TIMEOUT_NANOS;
        timedOut = false;
        try {
            return body.get();
        } finally {
            deadline = Long.MAX_VALUE;
            timedOut = false;
        }
    }

    /** Stops code running longer than the timeout; once tripped every instruction fails, so pcall cannot hold it. */
    private final class Guard extends DebugLib {
        private int count;

        @Override
        public void onInstruction(int pc, Varargs v, int top) {
            if (timedOut || (++count & 0x3FFF) == 0 && System.nanoTime() > deadline) {
                timedOut = true;
                throw new LuaError("Too long without yielding");
            }
            super.onInstruction(pc, v, top);
        }
    }

    private void print(String text) {
        terminal.print(text);
        printed.append(text);
    }

    private LuaTable termApi() {
        LuaTable term = new LuaTable();
        term.set("write", fn(a -> {
            String s = a.arg1().tojstring();
            terminal.write(s);
            printed.append(s);
            return LuaValue.NONE;
        }));
        term.set("clear", fn(a -> {
            int x = terminal.getCursorX(), y = terminal.getCursorY();
            terminal.clear();
            terminal.setCursorPos(x, y);
            return LuaValue.NONE;
        }));
        term.set("getCursorPos", fn(a -> LuaValue.varargsOf(LuaValue.valueOf(terminal.getCursorX() + 1), LuaValue.valueOf(terminal.getCursorY() + 1))));
        term.set("setCursorPos", fn(a -> {
            terminal.setCursorPos(a.checkint(1) - 1, a.checkint(2) - 1);
            return LuaValue.NONE;
        }));
        term.set("getSize", fn(a -> LuaValue.varargsOf(LuaValue.valueOf(terminal.getWidth()), LuaValue.valueOf(terminal.getHeight()))));
        return term;
    }

    private LuaTable osApi() {
        LuaTable os = new LuaTable();
        os.set("getComputerID", fn(a -> LuaValue.valueOf(computer.getID())));
        os.set("getComputerLabel", fn(a -> computer.getLabel() == null ? LuaValue.NIL : LuaValue.valueOf(computer.getLabel())));
        os.set("setComputerLabel", fn(a -> {
            computer.setLabel(a.optjstring(1, null));
            return LuaValue.NONE;
        }));
        os.set("queueEvent", fn(a -> {
            Object[] args = new Object[Math.max(0, a.narg() - 1)];
            for (int i = 0; i < args.length; i++) args[i] = LuaValues.toJava(a.arg(i + 2));
            computer.queueEvent(a.checkjstring(1), args);
            return LuaValue.NONE;
        }));
        // Code runs to its end on the host thread, so pulling cannot wait: it takes a pending event or fails.
        LuaValue pull = fn(a -> {
            String filter = a.optjstring(1, null);
            for (Iterator<Varargs> it = pending.iterator(); it.hasNext(); ) {
                Varargs e = it.next();
                if (filter == null || filter.equals(e.arg1().tojstring())) {
                    it.remove();
                    return e;
                }
            }
            throw new LuaError("no event pending" + (filter == null ? "" : " (" + filter + ")"));
        });
        // pullEvent and pullEventRaw share one function here, so a terminate event comes back like
        // any other. In CraftOS, pullEvent raises Terminated for it.
        os.set("pullEvent", pull);
        os.set("pullEventRaw", pull);
        return os;
    }

    private @Nullable IPeripheral peripheral(LuaValue v) {
        return v.istable() ? wrapped.get(v) : computer.getAvailablePeripherals().get(v.checkjstring());
    }

    private LuaTable wrap(IPeripheral p) {
        LuaTable t = LuaValues.wrap(p);
        wrapped.put(t, p);
        return t;
    }

    private static List<String> types(IPeripheral p) {
        List<String> types = new ArrayList<>(List.of(p.getType()));
        types.addAll(p.getAdditionalTypes());
        return types;
    }

    private LuaTable peripheralApi() {
        LuaTable api = new LuaTable();
        api.set("getNames", fn(a -> LuaFiles.list(computer.getAvailablePeripherals().keySet())));
        api.set("isPresent", fn(a -> LuaValue.valueOf(peripheral(a.arg1()) != null)));
        api.set("getType", fn(a -> {
            IPeripheral p = peripheral(a.arg1());
            return p == null ? LuaValue.NIL : LuaValues.varargs(types(p).toArray());
        }));
        api.set("wrap", fn(a -> {
            IPeripheral p = peripheral(a.arg1());
            return p == null ? LuaValue.NIL : wrap(p);
        }));
        api.set("call", fn(a -> {
            IPeripheral p = peripheral(a.arg1());
            if (p == null) throw new LuaError("No peripheral attached");
            LuaValue f = wrap(p).get(a.checkjstring(2));
            if (f.isnil()) throw new LuaError("No such method " + a.checkjstring(2));
            return f.invoke(a.subargs(3));
        }));
        api.set("find", fn(a -> {
            String type = a.checkjstring(1);
            List<LuaValue> found = new ArrayList<>();
            computer.getAvailablePeripherals().forEach((side, p) -> {
                if (!types(p).contains(type)) return;
                LuaTable t = wrap(p);
                if (!a.arg(2).isfunction() || a.arg(2).call(t, LuaValue.valueOf(side)).toboolean()) found.add(t);
            });
            return LuaValue.varargsOf(found.toArray(new LuaValue[0]));
        }));
        return api;
    }

    private LuaTable turtleApi(ITurtleAccess turtle) {
        // Only dig, attack, select and the slot and fuel queries exist here. CC: Tweaked's turtle
        // API also moves, turns, places and moves items.
        LuaTable api = new LuaTable();
        for (TurtleVerb verb : TurtleVerb.values()) {
            String name = verb == TurtleVerb.DIG ? "dig" : "attack";
            api.set(name, fn(a -> useTool(turtle, verb, turtle.getDirection(), a.arg1())));
            api.set(name + "Up", fn(a -> useTool(turtle, verb, Direction.UP, a.arg1())));
            api.set(name + "Down", fn(a -> useTool(turtle, verb, Direction.DOWN, a.arg1())));
        }
        api.set("select", fn(a -> {
            // A nil slot keeps the selected slot here, where CC: Tweaked's turtle.select requires
            // a slot number.
            turtle.setSelectedSlot(slot(turtle, a.arg1()));
            return LuaValue.TRUE;
        }));
        api.set("getSelectedSlot", fn(a -> LuaValue.valueOf(turtle.getSelectedSlot() + 1)));
        api.set("getItemCount", fn(a -> LuaValue.valueOf(turtle.getInventory().getItem(slot(turtle, a.arg1())).getCount())));
        api.set("getItemDetail", fn(a -> {
            ItemStack stack = turtle.getInventory().getItem(slot(turtle, a.arg1()));
            if (stack.isEmpty()) return LuaValue.NIL;
            LuaTable t = new LuaTable();
            t.set("name", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            t.set("count", stack.getCount());
            return t;
        }));
        api.set("getFuelLevel", fn(a -> turtle.isFuelNeeded() ? LuaValue.valueOf(turtle.getFuelLevel()) : LuaValue.valueOf("unlimited")));
        return api;
    }

    /** A 1-based slot argument (the selected slot when nil) as a 0-based index. */
    private static int slot(ITurtleAccess turtle, LuaValue v) {
        if (v.isnil()) return turtle.getSelectedSlot();
        int slot = v.checkint();
        if (slot < 1 || slot > turtle.getInventory().getContainerSize()) throw new LuaError("Slot out of range");
        return slot - 1;
    }

    /** The tool on the named side, or each tool in turn until one works; true, or false and the last error. */
    private static Varargs useTool(ITurtleAccess turtle, TurtleVerb verb, Direction direction, LuaValue side) {
        List<TurtleSide> sides = side.isnil() ? List.of(TurtleSide.values()) : List.of(switch (side.checkjstring()) {
            case "left" -> TurtleSide.LEFT;
            case "right" -> TurtleSide.RIGHT;
            default -> throw new LuaError("Invalid side");
        });
        Varargs result = LuaValue.varargsOf(LuaValue.FALSE, LuaValue.valueOf("No tool to " + verb.name().toLowerCase() + " with"));
        for (TurtleSide s : sides) {
            ITurtleUpgrade upgrade = turtle.getUpgrade(s);
            if (upgrade == null || upgrade.getUpgradeType() != TurtleUpgradeType.TOOL) continue;
            result = LuaValues.varargs(turtle.executeCommand(t -> upgrade.useTool(t, s, verb, direction)).getResult());
            if (result.arg1().toboolean()) return result;
        }
        return result;
    }
}
