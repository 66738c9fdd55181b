// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.core.lua;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/** Converts between Lua and Java values and exposes an object's {@link LuaFunction} methods as a Lua table. */
public final class LuaValues {
    /**
     * One function per name, as a Lua table holds one value per key: of two methods with one name, the one taking more
     * arguments is kept and the other can't be reached from Lua.
     */
    private static final ClassValue<Map<String, Method>> METHODS = new ClassValue<>() {
        @Override
        protected Map<String, Method> computeValue(Class<?> type) {
            Map<String, Method> out = new TreeMap<>();
            for (Method m : type.getMethods()) {
                if (m.isBridge() || !m.isAnnotationPresent(LuaFunction.class)) continue;
                m.setAccessible(true);
                out.merge(m.getName(), m, (a, b) -> a.getParameterCount() >= b.getParameterCount() ? a : b);
            }
            return out;
        }
    };

    private LuaValues() {
    }

    public static LuaValue fn(Function<Varargs, Varargs> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                return body.apply(args);
            }
        };
    }

    /** A table of the object's Lua functions, called with a dot (no self argument). */
    public static LuaTable wrap(Object target) {
        LuaTable table = new LuaTable();
        METHODS.get(target.getClass()).forEach((name, method) -> table.set(name, fn(args -> call(target, method, args))));
        return table;
    }

    /**
     * Converts the arguments to the method's parameters (missing trailing ones being nil / Optional.empty(), extra ones
     * ignored) and calls it. mainThread functions run in place: Lua runs on the host's server thread.
     */
    private static Varargs call(Object target, Method m, Varargs args) {
        int n = args.narg();
        Type[] types = m.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        // Each parameter takes the next Lua argument. In CC: Tweaked, ILuaContext, IComputerAccess
        // and IArguments parameters are filled in instead, but here they fail as a bad argument.
        for (int i = 0; i < types.length; i++) values[i] = toJava(args.arg(i + 1), types[i], i + 1, i >= n);
        return invoke(target, m, values);
    }

    private static Varargs invoke(Object target, Method m, Object[] values) {
        Object result;
        try {
            result = m.invoke(target, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LuaException le) throw new LuaError(le.getMessage() == null ? LuaValue.NIL : LuaValue.valueOf(le.getMessage()));
            if (cause instanceof LuaError le) throw le;
            throw new LuaError(cause.toString());
        } catch (IllegalAccessException e) {
            throw new LuaError(e.toString());
        }
        if (m.getReturnType() == void.class) return LuaValue.NONE;
        return result instanceof MethodResult r ? varargs(r.getResult()) : toLua(result);
    }

    private static Object toJava(LuaValue v, Type type, int index, boolean missing) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType p ? p.getRawType() : type);
        if (raw == Optional.class) {
            return v.isnil() ? Optional.empty() : Optional.of(toJava(v, ((ParameterizedType) type).getActualTypeArguments()[0], index, false));
        }
        if (raw == Object.class) return toJava(v);
        int t = v.type();
        if (t == LuaValue.TNUMBER) {
            double d = v.todouble();
            if (raw == int.class || raw == Integer.class) return (int) d;
            if (raw == long.class || raw == Long.class) return (long) d;
            if (raw == float.class || raw == Float.class) return (float) d;
            if (raw == double.class || raw == Double.class || raw == Number.class) return d;
        }
        if (t == LuaValue.TBOOLEAN && (raw == boolean.class || raw == Boolean.class)) return v.toboolean();
        if ((t == LuaValue.TSTRING || t == LuaValue.TNUMBER) && raw == String.class) return v.tojstring();
        if (t == LuaValue.TTABLE && raw.isAssignableFrom(LinkedHashMap.class)) return toJava(v);
        String expected = raw == String.class ? "string" : raw == boolean.class || raw == Boolean.class ? "boolean"
            : raw.isPrimitive() || Number.class.isAssignableFrom(raw) ? "number" : Map.class.isAssignableFrom(raw) ? "table" : raw.getSimpleName();
        throw new LuaError("bad argument #" + index + " (expected " + expected + ", got " + (missing ? "no value" : v.typename()) + ")");
    }

    /** Lua to plain Java: nil null, numbers Double, strings, booleans, tables LinkedHashMap (functions null). */
    public static Object toJava(LuaValue v) {
        return toJava(v, new IdentityHashMap<>());
    }

    private static Object toJava(LuaValue v, Map<LuaValue, Object> seen) {
        switch (v.type()) {
            case LuaValue.TBOOLEAN:
                return v.toboolean();
            case LuaValue.TNUMBER:
                return v.todouble();
            case LuaValue.TSTRING:
                return v.tojstring();
            case LuaValue.TTABLE:
                if (seen.containsKey(v)) return seen.get(v);
                Map<Object, Object> map = new LinkedHashMap<>();
                seen.put(v, map);
                for (Varargs e = v.next(LuaValue.NIL); !e.arg1().isnil(); e = v.next(e.arg1())) {
                    Object key = toJava(e.arg1(), seen);
                    Object value = toJava(e.arg(2), seen);
                    if (key != null && value != null) map.put(key, value);
                }
                return map;
            default:
                return null;
        }
    }

    public static Varargs varargs(Object[] values) {
        LuaValue[] out = new LuaValue[values.length];
        for (int i = 0; i < values.length; i++) out[i] = toLua(values[i]);
        return LuaValue.varargsOf(out);
    }

    /** Java to Lua: maps, collections and arrays become tables (recursively); other objects their text. */
    public static LuaValue toLua(Object o) {
        return toLua(o, new IdentityHashMap<>());
    }

    private static LuaValue toLua(Object o, Map<Object, LuaValue> seen) {
        if (o == null) return LuaValue.NIL;
        if (o instanceof LuaValue v) return v;
        if (o instanceof Boolean b) return LuaValue.valueOf(b);
        if (o instanceof Double || o instanceof Float) return LuaValue.valueOf(((Number) o).doubleValue());
        if (o instanceof Number n) return n.doubleValue() == n.longValue() ? LuaInteger.valueOf(n.longValue()) : LuaValue.valueOf(n.doubleValue());
        if (o instanceof Enum<?> e) return LuaValue.valueOf(e.name());
        // Objects of any other type become their toString text here, where CC: Tweaked gives nil.
        // A byte[] here becomes a table of numbers, where CC: Tweaked gives a Lua string.
        if (!(o instanceof Map || o instanceof Iterable || o.getClass().isArray())) return LuaValue.valueOf(o.toString());
        if (seen.containsKey(o)) return seen.get(o);
        LuaTable table = new LuaTable();
        seen.put(o, table);
        if (o instanceof Map<?, ?> map) {
            map.forEach((k, v) -> {
                if (k != null && v != null) table.set(toLua(k, seen), toLua(v, seen));
            });
        } else if (o instanceof Iterable<?> list) {
            int i = 1;
            for (Object v : list) table.set(i++, toLua(v, seen));
        } else {
            for (int i = 0; i < Array.getLength(o); i++) table.set(i + 1, toLua(Array.get(o, i), seen));
        }
        return table;
    }
}
