// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.core.lua;

import static dan200.computercraft.core.lua.LuaValues.fn;

import dan200.computercraft.api.filesystem.Mount;
import dan200.computercraft.shared.computer.core.ServerComputer;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import org.jetbrains.annotations.Nullable;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/** The computer's read-only file tree (its mounts), with the Lua fs, shell and require over it. */
final class LuaFiles {
    private final ServerComputer computer;
    private final Globals globals;
    private final Consumer<String> out;

    LuaFiles(ServerComputer computer, Globals globals, Consumer<String> out) {
        this.computer = computer;
        this.globals = globals;
        this.out = out;
    }

    static String normalise(String path) {
        Deque<String> parts = new ArrayDeque<>();
        for (String p : path.split("[/\\\\]+")) {
            if (p.equals("..")) parts.pollLast();
            else if (!p.isEmpty() && !p.equals(".")) parts.addLast(p);
        }
        return String.join("/", parts);
    }

    private record Found(Mount mount, String sub) {
    }

    /** The mount holding the path: the one at the longest location equal to it or above it. */
    private @Nullable Found find(String path) {
        Map<String, Mount> mounts = computer.getMounts();
        String best = null;
        for (String at : mounts.keySet()) {
            boolean holds = at.isEmpty() || path.equals(at) || path.startsWith(at + "/");
            if (holds && (best == null || at.length() > best.length())) best = at;
        }
        if (best == null) return null;
        return new Found(mounts.get(best), best.isEmpty() ? path : path.equals(best) ? "" : path.substring(best.length() + 1));
    }

    /** Directories above a mount location exist without any mount holding them. */
    private boolean aboveMount(String path) {
        return path.isEmpty() || computer.getMounts().keySet().stream().anyMatch(at -> at.startsWith(path + "/"));
    }

    private interface IO<T> {
        T get() throws IOException;
    }

    private static <T> T io(IO<T> body) {
        try {
            return body.get();
        } catch (IOException e) {
            throw new LuaError(e.getMessage());
        }
    }

    boolean isDir(String path) {
        Found f = find(path);
        return aboveMount(path) || f != null && io(() -> f.mount.isDirectory(f.sub));
    }

    boolean isFile(String path) {
        Found f = find(path);
        return f != null && io(() -> f.mount.exists(f.sub) && !f.mount.isDirectory(f.sub));
    }

    List<String> list(String path) {
        if (!isDir(path)) throw new LuaError("/" + path + ": Not a directory");
        List<String> names = new ArrayList<>();
        Found f = find(path);
        if (f != null && io(() -> f.mount.isDirectory(f.sub))) io(() -> {
            f.mount.list(f.sub, names);
            return null;
        });
        for (String at : computer.getMounts().keySet()) {
            if (path.isEmpty() ? !at.isEmpty() : at.startsWith(path + "/")) names.add(at.substring(path.isEmpty() ? 0 : path.length() + 1).split("/")[0]);
        }
        return new ArrayList<>(new TreeSet<>(names));
    }

    /** The finder behind loadfile/dofile, and the loader of programs and modules. */
    @Nullable InputStream open(String path) {
        String p = normalise(path);
        Found f = find(p);
        return isFile(p) ? io(() -> Channels.newInputStream(f.mount.openForRead(f.sub))) : null;
    }

    private LuaValue load(String path, LuaValue env) {
        InputStream in = open(path);
        if (in == null) throw new LuaError("/" + path + ": No such file");
        return globals.load(in, path, "bt", env);
    }

    static LuaTable list(Collection<String> names) {
        LuaTable t = new LuaTable();
        names.forEach(n -> t.set(t.length() + 1, LuaValue.valueOf(n)));
        return t;
    }

    LuaTable fsApi() {
        LuaTable fs = new LuaTable();
        fs.set("exists", fn(a -> {
            String p = normalise(a.checkjstring(1));
            Found f = find(p);
            return LuaValue.valueOf(aboveMount(p) || f != null && io(() -> f.mount.exists(f.sub)));
        }));
        fs.set("isDir", fn(a -> LuaValue.valueOf(isDir(normalise(a.checkjstring(1))))));
        fs.set("list", fn(a -> list(list(normalise(a.checkjstring(1))))));
        fs.set("open", fn(a -> {
            String p = normalise(a.checkjstring(1));
            // Only read modes open anything here; any other mode gives nil and Access denied. CC:
            // Tweaked's fs.open can also write and append on writable mounts, and its read handles
            // also offer read and seek.
            boolean read = a.optjstring(2, "r").startsWith("r");
            InputStream in = read ? open(p) : null;
            if (in == null) return LuaValue.varargsOf(LuaValue.NIL, LuaValue.valueOf("/" + p + (read ? ": No such file" : ": Access denied")));
            byte[] data = io(() -> {
                try (in) {
                    return in.readAllBytes();
                }
            });
            return handle(data);
        }));
        return fs;
    }

    /** A read handle over the file's bytes: readAll, readLine([keepNewline]), close. */
    private static LuaTable handle(byte[] data) {
        int[] pos = {0};
        boolean[] closed = {false};
        LuaTable h = new LuaTable();
        Function<Function<Varargs, Varargs>, LuaValue> open = body -> fn(a -> {
            if (closed[0]) throw new LuaError("attempt to use a closed file");
            return body.apply(a);
        });
        h.set("readAll", open.apply(a -> {
            LuaString s = LuaString.valueOf(data, pos[0], data.length - pos[0]);
            pos[0] = data.length;
            return s;
        }));
        h.set("readLine", open.apply(a -> {
            if (pos[0] >= data.length) return LuaValue.NIL;
            int end = pos[0];
            while (end < data.length && data[end] != '\n') end++;
            int stop = a.optboolean(1, false) ? Math.min(end + 1, data.length) : end > pos[0] && data[end - 1] == '\r' ? end - 1 : end;
            LuaString s = LuaString.valueOf(data, pos[0], stop - pos[0]);
            pos[0] = Math.min(end + 1, data.length);
            return s;
        }));
        h.set("close", open.apply(a -> {
            closed[0] = true;
            return LuaValue.NONE;
        }));
        return h;
    }

    /** The program's path: NAME[.lua] at the root, in rom/programs, or in a folder of rom/programs. */
    @Nullable String resolveProgram(String name) {
        String n = normalise(name);
        List<String> tries = new ArrayList<>(List.of(n, n + ".lua"));
        if (!name.contains("/")) {
            List<String> dirs = new ArrayList<>(List.of("rom/programs"));
            if (isDir("rom/programs")) for (String d : list("rom/programs")) if (isDir("rom/programs/" + d)) dirs.add("rom/programs/" + d);
            for (String d : dirs) tries.addAll(List.of(d + "/" + n + ".lua", d + "/" + n));
        }
        return tries.stream().filter(this::isFile).findFirst().orElse(null);
    }

    /** Runs a program in its own environment (reading globals) with arg and ...; errors are printed. */
    boolean runProgram(String path, LuaValue[] args) {
        LuaTable env = new LuaTable();
        env.setmetatable(LuaValue.tableOf(new LuaValue[]{LuaValue.INDEX, globals}));
        LuaTable arg = LuaValue.listOf(args);
        arg.set(0, LuaValue.valueOf(path));
        env.set("arg", arg);
        try {
            load(path, env).invoke(LuaValue.varargsOf(args));
            return true;
        } catch (LuaError e) {
            out.accept(LuaMachine.message(e) + "\n");
            return false;
        }
    }

    /** shell.run("prog a", "b") runs prog with the words a and b; false when it is missing or fails. */
    LuaTable shellApi() {
        LuaTable shell = new LuaTable();
        shell.set("run", fn(a -> {
            List<String> words = new ArrayList<>();
            // Words are split on whitespace only. CraftOS's shell also keeps a double-quoted
            // phrase together as one argument.
            for (int i = 1; i <= a.narg(); i++) for (String w : a.checkjstring(i).trim().split("\\s+")) if (!w.isEmpty()) words.add(w);
            String path = words.isEmpty() ? null : resolveProgram(words.get(0));
            if (path == null) out.accept("No such program\n");
            return LuaValue.valueOf(path != null && runProgram(path, words.stream().skip(1).map(LuaValue::valueOf).toArray(LuaValue[]::new)));
        }));
        return shell;
    }

    /** require: package.loaded first, then rom/modules/main/NAME.lua or NAME/init.lua (dots become slashes). */
    LuaValue require() {
        return fn(a -> {
            String name = a.checkjstring(1);
            LuaValue loaded = globals.get("package").get("loaded");
            if (!loaded.get(name).isnil()) return loaded.get(name);
            // Only rom/modules/main is searched here. CC: Tweaked's require follows package.path,
            // which also covers the running program's own folder.
            String base = "rom/modules/main/" + name.replace('.', '/');
            for (String p : List.of(base + ".lua", base + "/init.lua")) {
                if (!isFile(p)) continue;
                LuaValue result = load(p, globals).call(LuaValue.valueOf(name), LuaValue.valueOf(p));
                loaded.set(name, result.isnil() ? LuaValue.TRUE : result);
                return loaded.get(name);
            }
            throw new LuaError("module '" + name + "' not found");
        });
    }
}
