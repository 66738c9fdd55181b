/*
 * Links a running Minecraft server to an external web service over HTTP. On a tick-driven schedule
 * it posts a JSON heartbeat describing paired computers and registered plants. It also fetches
 * queued commands, runs them on the server thread and posts an ok or error ack for each. The tick
 * handler only decides when to act, while a single daemon worker makes the network calls, and the
 * shared IN_FLIGHT flag lets only one heartbeat or poll fetch be pending at a time. Commands map
 * by action name to plant operations or ComputerCraft terminal operations, and each returns the
 * JSON that becomes its ack. Nothing runs until onServerStart has supplied the server.
 */
package za.co.lorvivio.lorvivio_mekacc.bridge;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dan200.computercraft.core.input.UserComputerInput;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerComputerRegistry;
import dan200.computercraft.shared.computer.terminal.NetworkedTerminal;
import dan200.computercraft.shared.computer.terminal.TerminalState;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.network.ComputerLabelsSavedData;
import za.co.lorvivio.lorvivio_mekacc.network.PairingCodesSavedData;
import za.co.lorvivio.lorvivio_mekacc.network.QIOComputerNetwork;
import za.co.lorvivio.lorvivio_mekacc.plant.PlantAccess;
import za.co.lorvivio.lorvivio_mekacc.plant.PlantRegistry;

/**
 * Static-only holder. Its state lives in static fields that the tick thread, the server thread and
 * the worker thread all use.
 */
public final class LorvivioBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger(LorvivioBridge.class);
    private static final Gson GSON = new Gson();

    /**
     * One client is reused for every request. The 5-second limit covers only connecting, and each
     * request sets its own overall timeout: 10 seconds for the command fetch and 15 for posts.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /**
     * A single worker thread runs HTTP jobs one at a time in submission order, so an ack queued by
     * the server thread waits behind whatever job is already running. Being a daemon, it does not
     * keep the JVM alive on shutdown.
     */
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lorvivio-mekacc-bridge");
        t.setDaemon(true);
        return t;
    });
    /**
     * Null before start and after stop. Each entry point that needs the server checks this and
     * does nothing when it is null.
     */
    @Nullable private static MinecraftServer SERVER;
    /**
     * Counts ticks since start, but only while the bridge is enabled and the server is set.
     * Heartbeat timing is derived from it.
     */
    private static int tick;
    /**
     * Whichever of heartbeatAsync or pollCommandsAsync claims this first holds it, and it is
     * cleared in the worker's finally block or on an early exit. It covers the HTTP fetch only,
     * because queued commands run and are acked after it is released.
     */
    private static final AtomicBoolean IN_FLIGHT = new AtomicBoolean(false);
    /**
     * Millisecond timestamps of the heartbeats allowed in the last minute, oldest first. Only
     * heartbeats are counted; command polls are not.
     */
    private static final Deque<Long> CALL_TIMES = new ArrayDeque<>();
    /**
     * Written by the worker after a successful heartbeat post and reported by statusSnapshot.
     * onServerStart does not reset it, so it can show a time from before a restart.
     */
    private static long lastOkMillis;
    /**
     * Empty means the last heartbeat succeeded. Otherwise it holds a short reason such as
     * rate_limited, build_failed, or an exception class and message.
     */
    private static String lastError = "";
    /**
     * Separate counter for the 100-tick command poll, reset on start together with tick.
     */
    private static int commandPollTick;

    private LorvivioBridge() {
    }

    /**
     * Resets the schedule counters and the rate-limit window, so the first heartbeat after a
     * restart is a full period away.
     */
    public static void onServerStart(MinecraftServer server) {
        SERVER = server;
        tick = 0;
        commandPollTick = 0;
        lastError = "";
        CALL_TIMES.clear();
    }

    /**
     * Only drops the server reference. The counters stay as they are until the next start, and
     * jobs already queued on the worker can still finish.
     */
    public static void onServerStop() {
        SERVER = null;
    }

    /**
     * Requires both the enable flag and a non-blank URL, so a blank URL disables the bridge even
     * when the flag is true.
     */
    public static boolean isEnabled() {
        return Config.BRIDGE_ENABLED.get() && Config.BRIDGE_URL.get() != null && !Config.BRIDGE_URL.get().isBlank();
    }

    /** Snapshot of the bridge's current state. */
    public static JsonObject statusSnapshot() {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", isEnabled());
        o.addProperty("url", Config.BRIDGE_URL.get() == null ? "" : Config.BRIDGE_URL.get());
        // Only whether a token is set is exposed, never its value. A whitespace-only token counts
        // as unset, which matches token().
        o.addProperty("hasToken", Config.BRIDGE_TOKEN.get() != null && !Config.BRIDGE_TOKEN.get().isBlank());
        o.addProperty("lastOkMillis", lastOkMillis);
        o.addProperty("lastError", lastError == null ? "" : lastError);
        o.addProperty("inFlight", IN_FLIGHT.get());
        return o;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!isEnabled() || SERVER == null) return;
        tick++;

        // The period has a 15-second floor and is counted in ticks at 20 per second. A setting of
        // 10 gives max(15, 10) * 20 = 300 ticks, and a setting of 30 gives 600.
        int period = Math.max(15, Config.BRIDGE_HEARTBEAT_SECONDS.get()) * 20;
        if (tick % period == 0) {
            heartbeatAsync();
        }
        // Cheap command poll @ ~5s cadence
        commandPollTick++;
        // Both counters advance together from the same reset, so at tick 300 the heartbeat
        // launched just above claims IN_FLIGHT first and this poll is skipped. The heartbeat polls
        // commands itself once its post succeeds.
        if (commandPollTick % 100 == 0) {
            pollCommandsAsync();
        }
    }

    /** Build the current state snapshot and POST it asynchronously. */
    public static void heartbeatAsync() {
        if (!isEnabled()) return;
        // The flag is claimed before anything else, so a second call while a job is pending
        // returns at once without using up a rate-limit slot.
        if (!IN_FLIGHT.compareAndSet(false, true)) return;
        // Every early exit after the claim must release the flag. Leaving it set would block every
        // later heartbeat and poll for the rest of the session.
        if (!rateLimitOk()) {
            IN_FLIGHT.set(false);
            lastError = "rate_limited";
            return;
        }

        final String body;
        try {
            // The snapshot is built on the calling thread, which is the server thread when the
            // tick handler drives it. Game state is read there, and only the finished string goes
            // to the worker.
            body = buildHeartbeatJson();
        } catch (Throwable t) {
            IN_FLIGHT.set(false);
            lastError = "build_failed: " + t.getMessage();
            return;
        }

        // URL and token are read now, so the worker job uses the values they had at scheduling
        // time.
        final String base = trimSlash(Config.BRIDGE_URL.get());
        final String token = token();

        EXEC.execute(() -> {
            try {
                postJson(base + "/api/v1/mekacc/heartbeat", body, token);
                lastOkMillis = System.currentTimeMillis();
                lastError = "";
                // After a successful heartbeat, dispatch any queued commands.
                pollCommandsSync(base, token);
            } catch (Exception e) {
                // A failure from the follow-up command poll also lands here. lastError can then
                // name the poll even though lastOkMillis was just updated for the heartbeat.
                lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
                LOGGER.warn("Bridge heartbeat failed: {}", lastError);
            } finally {
                IN_FLIGHT.set(false);
            }
        });
    }

    /**
     * Polls are not counted by the rate limiter. They are gated only by the enable check, a live
     * server and the IN_FLIGHT flag.
     */
    public static void pollCommandsAsync() {
        if (!isEnabled() || SERVER == null) return;
        if (!IN_FLIGHT.compareAndSet(false, true)) return;
        final String base = trimSlash(Config.BRIDGE_URL.get());
        final String token = token();
        EXEC.execute(() -> {
            try {
                pollCommandsSync(base, token);
            } catch (Exception e) {
                // Poll failures are logged at debug level only and leave lastError unchanged.
                LOGGER.debug("Command poll failed: {}", e.toString());
            } finally {
                IN_FLIGHT.set(false);
            }
        });
    }

    /**
     * Runs on the worker. It fetches the queue with a GET and hands the parsed commands to the
     * server thread without waiting for them to run.
     */
    private static void pollCommandsSync(String base, String token) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + "/api/v1/mekacc/commands"))
                .timeout(Duration.ofSeconds(10))
                .header("User-Agent", "lorvivio-mekacc/lorvivio_mekacc")
                .GET();
        // An empty token sends no Authorization header at all.
        if (!token.isEmpty()) b.header("Authorization", "Bearer " + token);
        HttpResponse<String> resp = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
        // A non-2xx response is treated as nothing to do and returns quietly, whereas postJson
        // throws on the same status.
        if (resp.statusCode() < 200 || resp.statusCode() >= 300) return;

        // The body must be a JSON object, or getAsJsonObject throws and the exception reaches the
        // caller's catch. A missing or non-array commands field counts as an empty list, and
        // non-object entries are skipped.
        JsonObject root = JsonParser.parseString(resp.body()).getAsJsonObject();
        JsonArray cmds = root.has("commands") && root.get("commands").isJsonArray()
                ? root.getAsJsonArray("commands") : new JsonArray();
        List<JsonObject> toRun = new ArrayList<>();
        for (JsonElement el : cmds) {
            if (el.isJsonObject()) toRun.add(el.getAsJsonObject());
        }
        // SERVER is checked again because the server may have stopped while the request was
        // pending.
        if (toRun.isEmpty() || SERVER == null) return;

        // Execute on the server thread so we can touch BE state.
        SERVER.execute(() -> {
            // Commands run in the order they arrived. One failure does not stop the rest, because
            // each command gets its own ok or error ack. The acks are handed to the bridge worker,
            // so the server thread never waits for the site.
            for (JsonObject cmd : toRun) {
                // A command with no id still runs, but ackCommand then sends nothing for it.
                String id = str(cmd, "id");
                try {
                    JsonObject result = executeCommand(cmd);
                    ackCommand(base, token, id, true, result);
                } catch (Throwable t) {
                    JsonObject err = new JsonObject();
                    // Some exceptions carry no message, so the exception's string form is used to
                    // keep the error field filled.
                    err.addProperty("error", t.getMessage() == null ? t.toString() : t.getMessage());
                    try {
                        ackCommand(base, token, id, false, err);
                    } catch (Exception e) {
                        LOGGER.warn("Failed to ack command {}: {}", id, e.toString());
                    }
                }
            }
        });
    }

    private static JsonObject executeCommand(JsonObject cmd) throws Exception {
        // Lowercasing makes the match case-insensitive, so SCRAM and scram behave alike. A missing
        // action becomes an empty string and falls to the default branch, which fails the command
        // with an error ack.
        String action = str(cmd, "action").toLowerCase();
        // A missing or non-object payload becomes an empty object. Each handler then sees absent
        // keys and applies its own defaults, or its lookup fails.
        JsonObject payload = cmd.has("payload") && cmd.get("payload").isJsonObject()
                ? cmd.getAsJsonObject("payload") : new JsonObject();

        return switch (action) {
            case "scram" -> plantAction(payload, "scram");
            case "activate" -> plantAction(payload, "activate");
            case "set_burn_rate" -> plantSetBurn(payload);
            case "set_injection_rate" -> plantSetInjection(payload);
            case "set_dump_mode" -> plantSetDump(payload);
            case "plant_status" -> plantStatusOnly(payload);
            case "terminal_snapshot" -> terminalSnapshot(payload);
            case "terminal_input" -> terminalInput(payload);
            case "reboot" -> rebootComputer(payload);
            default -> throw new IllegalArgumentException("Unknown action: " + action);
        };
    }

    /**
     * Shared by scram and activate; any action other than scram means activate. This is the only
     * handler that also accepts id when plantId is missing or empty.
     */
    private static JsonObject plantAction(JsonObject payload, String action) throws Exception {
        String plantId = str(payload, "plantId");
        if (plantId.isEmpty()) plantId = str(payload, "id");
        PlantRegistry.Entry entry = requirePlant(plantId);
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        // A registered plant whose dimension has no loaded level fails the command with an error
        // ack.
        if (level == null) throw new IllegalStateException("Plant dimension unloaded");
        String result = "scram".equals(action)
                ? PlantAccess.scram(level, entry.handle())
                : PlantAccess.activate(level, entry.handle());
        JsonObject out = new JsonObject();
        out.addProperty("result", result);
        out.addProperty("plantId", entry.id());
        return out;
    }

    private static JsonObject plantSetBurn(JsonObject payload) throws Exception {
        PlantRegistry.Entry entry = requirePlant(str(payload, "plantId"));
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) throw new IllegalStateException("Plant dimension unloaded");
        // An absent rate means 0.0, and a non-numeric rate makes getAsDouble throw, which becomes
        // an error ack. The returned rate echoes the request, not a value read back from the
        // plant.
        double rate = payload.has("rate") ? payload.get("rate").getAsDouble() : 0.0;
        PlantAccess.setBurnRate(level, entry.handle(), rate);
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("rate", rate);
        return out;
    }

    private static JsonObject plantSetInjection(JsonObject payload) throws Exception {
        PlantRegistry.Entry entry = requirePlant(str(payload, "plantId"));
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) throw new IllegalStateException("Plant dimension unloaded");
        // The injection rate is read as an int, unlike the burn rate, and absent means 0.
        int rate = payload.has("rate") ? payload.get("rate").getAsInt() : 0;
        PlantAccess.setInjectionRate(level, entry.handle(), rate);
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("rate", rate);
        return out;
    }

    private static JsonObject plantSetDump(JsonObject payload) throws Exception {
        PlantRegistry.Entry entry = requirePlant(str(payload, "plantId"));
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) throw new IllegalStateException("Plant dimension unloaded");
        // The mode string is passed on as given, and an absent mode arrives as an empty string.
        String mode = str(payload, "mode");
        PlantAccess.setDumpMode(level, entry.handle(), mode);
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("mode", mode);
        return out;
    }

    private static JsonObject plantStatusOnly(JsonObject payload) throws Exception {
        PlantRegistry.Entry entry = requirePlant(str(payload, "plantId"));
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) throw new IllegalStateException("Plant dimension unloaded");
        Map<String, Object> st = PlantAccess.status(level, entry.handle());
        // Gson serializes the status map, so its keys become the result's fields.
        return GSON.toJsonTree(st).getAsJsonObject();
    }

    private static JsonObject terminalSnapshot(JsonObject payload) {
        // Both terminal actions are refused when the terminal proxy setting is off; reboot has no
        // such check.
        if (!Config.BRIDGE_TERMINAL_PROXY.get()) {
            throw new IllegalStateException("Terminal proxy disabled (bridgeTerminalProxy=false)");
        }
        // An absent computerId becomes -1, which findComputer rejects, so the command fails as not
        // found.
        int computerId = payload.has("computerId") ? payload.get("computerId").getAsInt() : -1;
        ServerComputer computer = findComputer(computerId);
        if (computer == null) throw new IllegalStateException("Computer not found or unloaded: " + computerId);

        TerminalState state = computer.getTerminalState();
        // A terminal is built from the computer's current terminal state. The dimensions, cursor
        // and row text below are all read from it.
        NetworkedTerminal term = state.create();

        JsonArray lines = new JsonArray();
        for (int y = 0; y < term.getHeight(); y++) {
            // Each row's text is taken from its toString form, giving one string per row from top
            // to bottom.
            lines.add(term.getLine(y).toString());
        }

        JsonObject out = new JsonObject();
        out.addProperty("computerId", computerId);
        out.addProperty("width", term.getWidth());
        out.addProperty("height", term.getHeight());
        out.addProperty("cursorX", term.getCursorX());
        out.addProperty("cursorY", term.getCursorY());
        out.addProperty("on", computer.isOn());
        out.addProperty("label", computer.getLabel() == null ? "" : computer.getLabel());
        out.add("lines", lines);
        return out;
    }

    private static JsonObject terminalInput(JsonObject payload) {
        if (!Config.BRIDGE_TERMINAL_PROXY.get()) {
            throw new IllegalStateException("Terminal proxy disabled");
        }
        int computerId = payload.has("computerId") ? payload.get("computerId").getAsInt() : -1;
        ServerComputer computer = findComputer(computerId);
        if (computer == null) throw new IllegalStateException("Computer not found: " + computerId);

        // Inputs are applied in a fixed order: typed text first, then the single key, then the
        // paste.
        UserComputerInput input = computer.createComputerInput();
        // Translate high-level text/key payloads onto the input subsystem.
        if (payload.has("text")) {
            String text = payload.get("text").getAsString();
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // CR and LF each become a press and release of key code 257, so a CRLF pair gives
                // two presses.
                if (ch == '\n' || ch == '\r') {
                    input.keyDown(257);
                    input.keyUp(257);
                } else {
                    // Only the low byte of each UTF-16 char is kept. For example, é (U+00E9)
                    // arrives as 0xE9, but € (U+20AC) arrives as 0xAC.
                    input.charTyped((byte) (ch & 0xFF));
                }
            }
        }
        if (payload.has("key")) {
            // A key is sent as an immediate down-then-up pair, so it cannot be held.
            int key = payload.get("key").getAsInt();
            input.keyDown(key);
            input.keyUp(key);
        }
        if (payload.has("paste")) {
            input.paste(payload.get("paste").getAsString());
        }
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        return out;
    }

    private static JsonObject rebootComputer(JsonObject payload) {
        // Reboot only needs a computer with a non-negative id present in the registry; the
        // terminal proxy setting does not gate it.
        int computerId = payload.has("computerId") ? payload.get("computerId").getAsInt() : -1;
        ServerComputer computer = findComputer(computerId);
        if (computer == null) throw new IllegalStateException("Computer not found: " + computerId);
        computer.reboot();
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        return out;
    }

    private static PlantRegistry.Entry requirePlant(String plantId) {
        // An id the registry does not resolve fails the command with IllegalArgumentException, and
        // its message becomes the error ack.
        PlantRegistry.Entry entry = PlantRegistry.get(plantId, null);
        if (entry == null) throw new IllegalArgumentException("Unknown plant: " + plantId);
        return entry;
    }

    @Nullable
    private static ServerComputer findComputer(int computerId) {
        // Negative ids and a stopped server are rejected before any lookup.
        if (computerId < 0 || SERVER == null) return null;
        try {
            // ServerContext.get(server).registry(), looked up via reflection.
            Class<?> ctx = Class.forName("dan200.computercraft.shared.computer.core.ServerContext");
            Method get = ctx.getMethod("get", MinecraftServer.class);
            Object context = get.invoke(null, SERVER);
            if (context == null) return null;
            Object reg = context.getClass().getMethod("registry").invoke(context);
            if (reg instanceof ServerComputerRegistry registry) {
                // A linear scan over every registered computer that returns the first one whose ID
                // matches.
                for (ServerComputer c : registry.getComputers()) {
                    if (c != null && c.getID() == computerId) return c;
                }
            }
        } catch (Throwable t) {
            LOGGER.debug("findComputer failed: {}", t.toString());
        }
        return null;
    }

    private static void ackCommand(String base, String token, String id, boolean ok, JsonObject result) {
        // Without an id there is no ack URL, so the result is dropped and no request is sent.
        if (id == null || id.isBlank()) return;
        JsonObject body = new JsonObject();
        body.addProperty("ok", ok);
        body.add("result", result);
        // Sent from the bridge worker. An ack that fails is logged; the command's outcome stands.
        EXEC.execute(() -> {
            try {
                postJson(base + "/api/v1/mekacc/commands/" + id + "/ack", GSON.toJson(body), token);
            } catch (Exception e) {
                LOGGER.warn("Failed to ack command {}: {}", id, e.toString());
            }
        });
    }

    // ------------------------------------------------------------------
    // HTTP helpers
    // ------------------------------------------------------------------

    private static void postJson(String url, String body, String token) throws Exception {
        // Posts allow 15 seconds overall, longer than the 10-second command fetch.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json")
                .header("User-Agent", "lorvivio-mekacc/lorvivio_mekacc")
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (token != null && !token.isEmpty()) {
            b.header("Authorization", "Bearer " + token);
        }
        HttpResponse<String> resp = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
        // Any non-2xx status throws with the code and URL. Callers record it in lastError or the
        // log.
        if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
            throw new IllegalStateException("HTTP " + resp.statusCode() + " for " + url);
        }
    }

    private static boolean rateLimitOk() {
        long now = System.currentTimeMillis();
        synchronized (CALL_TIMES) {
            // Sliding one-minute window. With a limit of 4 and calls recorded at 0, 10, 20 and 30
            // seconds, a call at 65 seconds drops the 0 entry, finds 3 left and is allowed; a call
            // at 40 seconds would find 4 and be refused.
            while (!CALL_TIMES.isEmpty() && now - CALL_TIMES.peekFirst() > 60_000L) {
                CALL_TIMES.pollFirst();
            }
            int max = Config.BRIDGE_RATE_LIMIT_PER_MINUTE.get();
            // A limit of 0 or less refuses every heartbeat. A refused call is not recorded, so it
            // does not lengthen the wait.
            if (CALL_TIMES.size() >= max) return false;
            CALL_TIMES.addLast(now);
            return true;
        }
    }

    // ------------------------------------------------------------------
    // JSON builder
    // ------------------------------------------------------------------

    private static String buildHeartbeatJson() {
        JsonObject root = new JsonObject();
        root.addProperty("mod", "lorvivio_mekacc");
        root.addProperty("modVersion", "1.2.0");
        // Wall-clock milliseconds at build time, not at send time.
        root.addProperty("ts", System.currentTimeMillis());
        if (SERVER != null) {
            root.addProperty("motd", SERVER.getMotd());
            root.addProperty("players", SERVER.getPlayerCount());
            root.addProperty("maxPlayers", SERVER.getMaxPlayers());
            try {
                // If the level name cannot be read, serverId falls back to default instead of
                // failing the whole heartbeat.
                root.addProperty("serverId", SERVER.getWorldData().getLevelName());
            } catch (Throwable ignored) {
                root.addProperty("serverId", "default");
            }
        }

        // Computers (CC:T network side)
        JsonArray computers = new JsonArray();
        // One entry per network endpoint. The label is looked up from saved labels, with the
        // endpoint's default label passed along.
        for (QIOComputerNetwork.Endpoint ep : QIOComputerNetwork.allEndpoints()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", ep.computerId());
            c.addProperty("type", ep.type().name().toLowerCase());
            String label = ComputerLabelsSavedData.getLabel(ep.computerId(), ep.frequencyKey(), ep.defaultLabel());
            c.addProperty("label", label);
            c.addProperty("loaded", ep.isLoaded());
            c.addProperty("frequencyKey", ep.frequencyKey());
            // Positions are sent as an x,y,z string, e.g. 10,64,-3.
            c.addProperty("pos", ep.pos().getX() + "," + ep.pos().getY() + "," + ep.pos().getZ());
            c.addProperty("dimension", ep.dimension().location().toString());
            // Each computer and plant carries its pairing code in both raw and display form.
            String code = PairingCodesSavedData.forComputer(ep.computerId());
            c.addProperty("pairingCode", code);
            c.addProperty("pairingCodeDisplay", PairingCodesSavedData.formatDisplay(code));
            computers.add(c);
        }
        root.add("computers", computers);

        // Plants (registered Mek multiblocks)
        JsonArray plants = new JsonArray();
        for (PlantRegistry.Entry e : PlantRegistry.all()) {
            JsonObject p = new JsonObject();
            p.addProperty("id", e.id());
            p.addProperty("label", e.label());
            p.addProperty("kind", e.handle().kind().id());
            p.addProperty("loaded", PlantRegistry.isLoaded(e.handle()));
            p.addProperty("frequencyKey", e.frequencyKey());
            p.addProperty("pos", e.handle().pos().getX() + "," + e.handle().pos().getY() + "," + e.handle().pos().getZ());
            p.addProperty("dimension", e.handle().dimension().location().toString());
            p.addProperty("registeredByComputerId", e.registeredByComputerId());
            String plantCode = PairingCodesSavedData.forPlant(e.id());
            p.addProperty("pairingCode", plantCode);
            p.addProperty("pairingCodeDisplay", PairingCodesSavedData.formatDisplay(plantCode));
            // Live status is read only for loaded plants that have a level. A failure is stored as
            // statusError on that plant alone, so one failing plant does not fail the heartbeat.
            if (PlantRegistry.isLoaded(e.handle())) {
                ServerLevel level = PlantRegistry.levelOf(e.handle());
                if (level != null) {
                    try {
                        Map<String, Object> st = PlantAccess.status(level, e.handle());
                        p.add("status", GSON.toJsonTree(st));
                    } catch (Throwable t) {
                        p.addProperty("statusError", t.getMessage());
                    }
                }
            }
            plants.add(p);
        }
        root.add("plants", plants);

        root.addProperty("terminalProxy", Config.BRIDGE_TERMINAL_PROXY.get());
        root.addProperty("ownershipModel", "pairing_code");
        return GSON.toJson(root);
    }

    private static String token() {
        // Whitespace around the token is trimmed, and a null token becomes an empty string, which
        // callers treat as no token.
        return Config.BRIDGE_TOKEN.get() == null ? "" : Config.BRIDGE_TOKEN.get().trim();
    }

    private static String trimSlash(String url) {
        if (url == null) return "";
        String u = url.trim();
        while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
        return u;
    }

    private static String str(JsonObject o, String key) {
        // A missing key, a JSON null or a null object all give an empty string, so callers test
        // isEmpty rather than null.
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        try {
            return o.get(key).getAsString();
        } catch (Exception e) {
            // Objects, and arrays that are not a single element, make getAsString throw. Their
            // JSON text is returned instead, so an object {"a":1} yields the string {"a":1}.
            return String.valueOf(o.get(key));
        }
    }
}
