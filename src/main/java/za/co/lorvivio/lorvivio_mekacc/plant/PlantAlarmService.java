/*
 * Watches registered plants and reports trouble to ComputerCraft computers. Once every 20 counted
 * server ticks, it reads each loaded plant's status map through PlantAccess and checks it against
 * thresholds from Config. Breaches become alarms, each throttled per plant and reason. For fission
 * reactors, a breach can also trigger an automatic SCRAM. Alarms are queued as
 * "mekacc_plant_alarm" events on loaded computers that share the plant's QIO frequency.
 * onServerStart must run before any tick does work, because it sets the server reference and
 * resets the tick counter and the cooldown map.
 */
package za.co.lorvivio.lorvivio_mekacc.plant;

import dan200.computercraft.api.ComputerCraftAPI;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerComputerRegistry;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import za.co.lorvivio.lorvivio_mekacc.Config;
import za.co.lorvivio.lorvivio_mekacc.network.QIOComputerNetwork;

public final class PlantAlarmService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlantAlarmService.class);

    /**
     * Counts only ticks that get past the two config checks, so it is frozen while both features
     * are off. It serves both as the 20-tick sampling clock and as the timestamp for alarm
     * cooldowns.
     */
    private static int tick = 0;
    /**
     * Keyed by "plantId|reason", for example "fission_10_64_-3|damage", with the tick of that
     * alarm's last delivery as the value.
     */
    private static final Map<String, Long> LAST_ALARM_TICK = new ConcurrentHashMap<>();
    private static @Nullable MinecraftServer SERVER;

    private PlantAlarmService() {}

    public static void onServerStart(MinecraftServer server) {
        SERVER = server;
        tick = 0;
        LAST_ALARM_TICK.clear();
    }

    public static void onServerStop() {
        SERVER = null;
        LAST_ALARM_TICK.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // A null server means onServerStart has not run yet or onServerStop has run, so there is
        // nothing to resolve plant levels against.
        if (SERVER == null) return;
        if (!Config.ENABLE_PLANT_ALARMS.get()
                && !Config.ENABLE_AUTO_SCRAM.get()) return;
        tick++;
        // With the counter running, checks happen on ticks 20, 40, 60 and so on.
        if (tick % 20 != 0) return;

        for (PlantRegistry.Entry entry : PlantRegistry.all()) {
            if (!PlantRegistry.isLoaded(entry.handle())) continue;
            ServerLevel level = PlantRegistry.levelOf(entry.handle());
            if (level == null) continue;
            // Each plant gets its own try, so a failing status read is logged at debug level and
            // the remaining plants are still checked.
            try {
                Map<String, Object> status = PlantAccess.status(level, entry.handle());
                checkEntry(entry, status);
            } catch (Throwable t) {
                LOGGER.debug("Plant alarm check failed for {}: {}", entry.id(), t.toString());
            }
        }
    }

    private static void checkEntry(PlantRegistry.Entry entry, Map<String, Object> status) {
        // Non-fission kinds are checked only for plasma: an alarm fires when "ignited" is Boolean
        // true and "plasmaTemperature" is a number above 100,000,000. Kinds whose status lacks
        // these keys never alarm here.
        if (entry.handle().kind() != PlantKind.FISSION) {
            Object ignited = status.get("ignited");
            if (Boolean.TRUE.equals(ignited)) {
                Object plasma = status.get("plasmaTemperature");
                if (plasma instanceof Number n && n.doubleValue() > 100_000_000.0) {
                    fire(entry, "high_plasma", "Plasma temperature critical", status);
                }
            }
            return;
        }

        boolean active = Boolean.TRUE.equals(status.get("active"));
        // A missing or non-numeric value reads as 0.0, so it can only breach a threshold of zero
        // or less.
        double damage = number(status.get("damagePercent"), 0.0);
        double temp = number(status.get("temperature"), 0.0);
        double dmgThresh = Config.AUTO_SCRAM_DAMAGE_PERCENT.get();
        double tempThresh = Config.AUTO_SCRAM_TEMP_KELVIN.get();

        // The damage and temperature checks require the reactor to be active and are independent,
        // so one pass can fire both and request two SCRAMs. The force-disabled alarm below ignores
        // the active flag.
        if (active && damage >= dmgThresh) {
            fire(entry, "damage", "Fission damage " + damage + "% >= " + dmgThresh + "%", status);
            maybeAutoScram(entry, "damage");
        }
        if (active && temp >= tempThresh) {
            fire(entry, "temperature", "Fission temp " + (int) temp + "K >= " + (int) tempThresh + "K", status);
            maybeAutoScram(entry, "temperature");
        }
        if (Boolean.TRUE.equals(status.get("forceDisabled"))) {
            fire(entry, "force_disabled", "Fission force-disabled", status);
        }
    }

    private static void maybeAutoScram(PlantRegistry.Entry entry, String reason) {
        // Only the auto-SCRAM flag gates the SCRAM itself. The follow-up alarm is still delivered
        // when plant alarms are off, because fire exempts the "auto_scram" reason.
        if (!Config.ENABLE_AUTO_SCRAM.get()) return;
        ServerLevel level = PlantRegistry.levelOf(entry.handle());
        if (level == null) return;
        try {
            String result = PlantAccess.scram(level, entry.handle());
            LOGGER.info("Auto-SCRAM {} ({}) -> {}", entry.id(), reason, result);
            // No status map is passed for this alarm, since the status that triggered the SCRAM is
            // already stale.
            fire(entry, "auto_scram", "Auto-SCRAM: " + reason + " (" + result + ")", Map.of());
        } catch (Throwable t) {
            LOGGER.warn("Auto-SCRAM failed for {}: {}", entry.id(), t.toString());
        }
    }

    private static void fire(PlantRegistry.Entry entry, String reason, String message, Map<String, Object> status) {
        // With plant alarms disabled, only "auto_scram" alarms get through.
        if (!Config.ENABLE_PLANT_ALARMS.get() && !"auto_scram".equals(reason)) return;
        long now = tick;
        String key = entry.id() + "|" + reason;
        Long last = LAST_ALARM_TICK.get(key);
        int cooldown = Config.PLANT_ALARM_COOLDOWN_TICKS.get();
        // Example with a 200-tick cooldown: last sent at 400, now 580, so 180 < 200 and the alarm
        // is skipped; at tick 600 it is sent.
        if (last != null && (now - last) < cooldown) return;
        // The timestamp is stored before delivery, so the cooldown starts even if no computer on
        // the frequency is loaded.
        LAST_ALARM_TICK.put(key, now);
        for (QIOComputerNetwork.Endpoint ep : QIOComputerNetwork.listForFrequency(entry.frequencyKey())) {
            if (!ep.isLoaded()) continue;
            queueEvent(ep.computerId(), entry, reason, message, status);
        }
    }

    private static void queueEvent(int computerId, PlantRegistry.Entry entry, String reason, String message, Map<String, Object> status) {
        // Negative computer IDs are treated as "no computer" and skipped.
        if (SERVER == null || computerId < 0) return;
        try {
            Object registry = findComputerRegistry();
            if (registry instanceof ServerComputerRegistry reg) {
                // Stops at the first computer whose ID matches. The event arguments are plant id,
                // label, kind id, reason and message.
                for (ServerComputer computer : reg.getComputers()) {
                    if (computer == null || computer.getID() != computerId) continue;
                    computer.queueEvent("mekacc_plant_alarm",
                            new Object[]{ entry.id(), entry.label(), entry.handle().kind().id(), reason, message });
                    return;
                }
            }
        } catch (Throwable t) {
            LOGGER.debug("queueEvent failed id={}: {}", computerId, t.toString());
        }
    }

    private static @Nullable Object findComputerRegistry() {
        try {
            try {
                // Tries a static getComputerRegistry on the API class first. If that method does
                // not exist, it falls back to ServerContext.get(SERVER).registry(). Any other
                // failure returns null, and queueEvent then sends nothing.
                Method m = ComputerCraftAPI.class.getMethod("getComputerRegistry");
                return m.invoke(null);
            } catch (NoSuchMethodException ignored) {
                Class<?> ctx = Class.forName("dan200.computercraft.shared.computer.core.ServerContext");
                Method get = ctx.getMethod("get", MinecraftServer.class);
                Object context = get.invoke(null, SERVER);
                if (context != null) {
                    Method reg = context.getClass().getMethod("registry");
                    return reg.invoke(context);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static double number(Object o, double def) {
        // Accepts any Number subtype, such as Integer or Double, and returns def for null or any
        // other type.
        if (o instanceof Number n) return n.doubleValue();
        return def;
    }
}
