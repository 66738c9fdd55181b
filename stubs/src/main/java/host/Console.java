// Host example: a console that runs one command per line against the host and prints what it did.
package host;

import dan200.computercraft.api.upgrades.UpgradeData;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import mekanism.common.attachments.FrequencyAware;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.frequency.FrequencyType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Console {
    @FunctionalInterface
    public interface Command {
        void run(Host host, String[] args, PrintWriter out) throws Exception;
    }

    private static final Map<String, Command> COMMANDS = new TreeMap<>();
    private static final Pattern WORD = Pattern.compile("(?<!\\S)\"([^\"]*)\"(?!\\S)|(\\S+)");
    /** Commands whose words after the first (an id) are one argument, the rest of the line as written. */
    private static final Set<String> RAW = Set.of("lua", "run");

    static {
        WorldCommands.register();
        PlayerCommands.register();
        ServerCommands.register();
        ClientCommands.register();
        ComputerCommands.register();
        BridgeCommands.register();
    }

    private final Host host;

    public Console(Host host) {
        this.host = host;
    }

    public static void register(String name, Command command) {
        COMMANDS.put(name, command);
    }

    /** Runs one line; returns what it printed, log lines written meanwhile included. */
    public String exec(String line) {
        List<String> words = new ArrayList<>();
        for (Matcher m = WORD.matcher(line); m.find(); ) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
            if (words.size() == 2 && RAW.contains(words.get(0))) {
                String rest = line.substring(m.end());
                if (!rest.isBlank()) words.add(rest.stripLeading());
                break;
            }
        }
        if (words.isEmpty()) return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        PrintStream ps = new PrintStream(buf, true, StandardCharsets.UTF_8);
        PrintWriter out = new PrintWriter(ps, true);
        System.setOut(ps);
        try {
            Command c = COMMANDS.get(words.get(0));
            if (c == null) fail("unknown command " + words.get(0));
            c.run(host, words.subList(1, words.size()).toArray(String[]::new), out);
        } catch (ArrayIndexOutOfBoundsException e) {
            out.println("error: too few arguments");
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException i ? i.getCause() : e;
            out.println("error: " + (t.getMessage() != null ? t.getMessage() : t.toString()));
        } finally {
            out.flush();
            System.setOut(stdout);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Boots the host and runs the lines of the file given as argument, or of stdin; # starts a comment. */
    public static void main(String[] args) throws Exception {
        Console console = new Console(Host.get());
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank() || line.strip().startsWith("#")) continue;
                System.out.println("> " + line);
                System.out.print(console.exec(line));
                System.out.flush();
            }
        }
    }

    static <T> T fail(String message) {
        throw new IllegalArgumentException(message);
    }

    static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    static Item item(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        return BuiltInRegistries.ITEM.containsKey(rl) ? BuiltInRegistries.ITEM.get(rl) : fail("unknown item " + id);
    }

    /** key=value arguments from index i on; a bare word counts as a flag with value "". */
    static Map<String, String> opts(String[] a, int i) {
        Map<String, String> o = new LinkedHashMap<>();
        for (; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            o.put(eq < 0 ? a[i] : a[i].substring(0, eq), eq < 0 ? "" : a[i].substring(eq + 1));
        }
        return o;
    }

    /** A public frequency by name, else one private to a player online. */
    static QIOFrequency frequency(Host h, String name) {
        var managers = FrequencyType.QIO.getManagerWrapper();
        QIOFrequency f = managers.getPublicManager().getFrequency(name);
        for (ServerPlayer p : h.server().getPlayerList().getPlayers()) {
            if (f == null) f = managers.getPrivateManager(p.getUUID()).getFrequency(name);
        }
        return f != null ? f : fail("no frequency " + name);
    }

    /** The item id, the count when not 1, and each data component as id=value. */
    static String describe(ItemStack s) {
        if (s.isEmpty()) return "empty";
        StringBuilder b = new StringBuilder(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
        if (s.getCount() != 1) b.append(" x").append(s.getCount());
        for (var e : s.getComponentsPatch().entrySet()) {
            b.append(' ').append(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey())).append('=').append(switch (e.getValue().orElseThrow()) {
                case Component c -> '"' + c.getString() + '"';
                case UpgradeData<?> u when u.holder() instanceof Holder.Reference<?> r -> r.key().location().toString();
                case FrequencyAware<?> f -> f.identity().map(Frequency.FrequencyIdentity::key).orElse("none");
                case Object v -> v.toString();
            });
        }
        return b.toString();
    }

    /** Prints the player's messages from index `from` on. */
    static void messages(Player p, int from, PrintWriter out) {
        // Player.messages is a list found in this stub but not in Minecraft's Player; here it is
        // read from index from to its end.
        p.messages.subList(from, p.messages.size()).forEach(m -> out.println("message: " + m.getString()));
    }
}
