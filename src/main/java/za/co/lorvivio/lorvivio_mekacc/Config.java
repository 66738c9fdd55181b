/*
 * Defines the mod's common settings as one NeoForge ModConfigSpec. Every public value is declared
 * on a single shared builder, and SPEC is built from that builder after the last declaration.
 * Other classes read the typed handles (boolean, int, double, string and string list) once the
 * spec has been registered and loaded. The groups cover chunk loading, listing limits, refuelling,
 * plant monitoring and auto-SCRAM, the outbound bridge, and craft jobs.
 */
package za.co.lorvivio.lorvivio_mekacc;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    /**
     * Static fields initialise from top to bottom, so every define must appear above SPEC. A value
     * declared below SPEC would not be part of the built spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLE_CHUNK_LOADING = BUILDER
            .comment("When true, QIO-linked advanced turtles and ethernet server computers load their chunk.")
            .define("enableChunkLoading", true);

    /**
     * Allowed range is 0 to 2, and 0 keeps only the endpoint's own chunk loaded.
     */
    public static final ModConfigSpec.IntValue CHUNK_LOAD_RADIUS = BUILDER
            .comment("Extra chunk radius around QIO-linked turtles/server computers (0 = single chunk). Cap 2.")
            .defineInRange("chunkLoadRadius", 1, 0, 2);

    /**
     * Caps one listItems page to between 16 and 512 entries, with 128 by default.
     */
    public static final ModConfigSpec.IntValue MAX_LISTED_ITEMS_PER_CALL = BUILDER
            .comment("Hard page size for qio_dashboard.listItems to avoid huge Lua tables.")
            .defineInRange("maxListedItemsPerCall", 128, 16, 512);

    public static final ModConfigSpec.BooleanValue ENABLE_REMOTE_TERMINALS = BUILDER
            .comment("Allow opening computer terminals from QIO dashboard UIs.")
            .define("enableRemoteTerminals", true);

    /**
     * Any value from 1 to 20000 is accepted, and the default is 64.
     */
    public static final ModConfigSpec.IntValue MIN_FUEL_BUFFER = BUILDER
            .comment("Preferred turtle fuel buffer when auto-refueling from QIO (builder + qio.refuel soft target).")
            .defineInRange("minFuelBuffer", 64, 1, 20000);

    public static final ModConfigSpec.BooleanValue PREFER_FUEL_BLOCKS = BUILDER
            .comment("When true, prefer coal blocks / kelp blocks over loose items when refueling from QIO.")
            .define("preferFuelBlocks", true);

    /**
     * The second lambda validates each list element. "minecraft:coal" passes, while "coal" or a
     * non-string entry fails because it has no colon.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PREFERRED_FUEL_ITEMS = BUILDER
            .comment("Ordered preferred fuel item ids for qio.refuel / builders (first = highest priority).",
                    "Any combustible still works; this list is searched first.")
            .defineList("preferredFuelItems", () -> {
                // Builds a new list each time the default supplier runs. List order is priority
                // order, so coal blocks are tried first and sticks last.
                List<String> defaults = new ArrayList<>();
                defaults.add("minecraft:coal_block");
                defaults.add("minecraft:dried_kelp_block");
                defaults.add("minecraft:lava_bucket");
                defaults.add("minecraft:blaze_rod");
                defaults.add("minecraft:coal");
                defaults.add("minecraft:charcoal");
                defaults.add("mekanism:block_charcoal");
                defaults.add("minecraft:stick");
                return defaults;
            }, o -> o instanceof String s && s.contains(":"));

    public static final ModConfigSpec.BooleanValue ENABLE_PLANT_CONTROL = BUILDER
            .comment("Allow qio plant control (status, SCRAM, setpoints) for formed Mekanism multiblocks near QIO endpoints.")
            .define("enablePlantControl", true);

    /**
     * Because the radius is Chebyshev, the default of 8 scans a cube 17 blocks on each side (2 × 8
     * + 1), and 32 gives 65.
     */
    public static final ModConfigSpec.IntValue PLANT_SCAN_RADIUS = BUILDER
            .comment("Chebyshev radius (blocks) to scan for plant multiblocks around a QIO computer/turtle when registering.")
            .defineInRange("plantScanRadius", 8, 2, 32);

    public static final ModConfigSpec.BooleanValue ENABLE_PLANT_ALARMS = BUILDER
            .comment("Emit mekacc_plant_alarm events on QIO-linked computers when plant thresholds trip.")
            .define("enablePlantAlarms", true);

    public static final ModConfigSpec.BooleanValue ENABLE_AUTO_SCRAM = BUILDER
            .comment("When true, auto-SCRAM fission reactors that exceed damage/temp thresholds (see below).")
            .define("enableAutoScram", false);

    /**
     * Applies only when ENABLE_AUTO_SCRAM is true. The threshold is a percent from 1 to 100 and
     * trips at or above the value, so a reactor at 50.0% damage triggers it with the default.
     */
    public static final ModConfigSpec.DoubleValue AUTO_SCRAM_DAMAGE_PERCENT = BUILDER
            .comment("Fission damage percent (0-100) at or above which auto-SCRAM fires when enabled.")
            .defineInRange("autoScramDamagePercent", 50.0D, 1.0D, 100.0D);

    /**
     * Accepts 400 K up to 10,000,000 K. With the default, a reactor at exactly 1200 K already
     * trips.
     */
    public static final ModConfigSpec.DoubleValue AUTO_SCRAM_TEMP_KELVIN = BUILDER
            .comment("Fission temperature (Kelvin) at or above which auto-SCRAM fires when enabled.")
            .defineInRange("autoScramTempKelvin", 1200.0D, 400.0D, 10_000_000.0D);

    /**
     * At 20 ticks per second the default of 100 ticks is 5 seconds, and the allowed range is 1
     * second to 10 minutes.
     */
    public static final ModConfigSpec.IntValue PLANT_ALARM_COOLDOWN_TICKS = BUILDER
            .comment("Minimum ticks between alarm events for the same plant+reason.")
            .defineInRange("plantAlarmCooldownTicks", 100, 20, 12_000);

    /**
     * Off by default, so no bridge traffic happens unless an operator opts in.
     */
    public static final ModConfigSpec.BooleanValue BRIDGE_ENABLED = BUILDER
            .comment("Opt-in Lorvivio website/mobile bridge. When false (default), nothing is sent off-server.",
                    "Ownership uses random pairing codes only — never player UUIDs/names (CF privacy safe).")
            .define("bridgeEnabled", false);

    /**
     * Empty by default, so the endpoint must be set along with bridgeEnabled.
     */
    public static final ModConfigSpec.ConfigValue<String> BRIDGE_URL = BUILDER
            .comment("Lorvivio website base URL (e.g. https://bridge-site.example). Posts to /api/v1/mekacc/heartbeat.")
            .define("bridgeUrl", "");

    public static final ModConfigSpec.ConfigValue<String> BRIDGE_TOKEN = BUILDER
            .comment("Must match server env MEKACC_BRIDGE_TOKEN. Sent as Authorization: Bearer <token>.")
            .define("bridgeToken", "");

    /**
     * Default 30 seconds, clamped to 15–3600.
     */
    public static final ModConfigSpec.IntValue BRIDGE_HEARTBEAT_SECONDS = BUILDER
            .comment("Seconds between bridge heartbeats (devices + plant metrics). Min 15.")
            .defineInRange("bridgeHeartbeatSeconds", 30, 15, 3600);

    public static final ModConfigSpec.BooleanValue BRIDGE_TERMINAL_PROXY = BUILDER
            .comment("Allow website/mobile to snapshot/type into CC terminals for owned computers.")
            .define("bridgeTerminalProxy", false);

    /**
     * The default of 30 calls per minute averages one outbound call every 2 seconds.
     */
    public static final ModConfigSpec.IntValue BRIDGE_RATE_LIMIT_PER_MINUTE = BUILDER
            .comment("Max outbound bridge HTTP calls per minute from this server.")
            .defineInRange("bridgeRateLimitPerMinute", 30, 1, 600);

    public static final ModConfigSpec.BooleanValue ENABLE_CRAFT_JOBS = BUILDER
            .comment("Allow qio craft job queue (background keep-stock targets on a frequency).")
            .define("enableCraftJobs", true);

    public static final ModConfigSpec.IntValue MAX_CRAFT_JOBS_PER_FREQUENCY = BUILDER
            .comment("Max simultaneous craft jobs stored per QIO frequency.")
            .defineInRange("maxCraftJobsPerFrequency", 32, 1, 128);

    /**
     * Package-private, and registered as the COMMON config by the mod constructor.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Holds only static settings and is never instantiated.
     */
    private Config() {
    }
}
