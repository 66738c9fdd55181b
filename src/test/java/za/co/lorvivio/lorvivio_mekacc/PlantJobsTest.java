// Jobs 18, 19, 20: qio plants, plant alarms with auto-SCRAM, and the website bridge, run from the console.
package za.co.lorvivio.lorvivio_mekacc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import host.Console;
import host.Host;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import mekanism.common.block.attribute.AttributeStateBoilerValveMode;
import mekanism.common.tile.multiblock.TileEntityBoilerValve;
import mekanism.common.tile.multiblock.TileEntityInductionPort;
import mekanism.common.tile.multiblock.TileEntitySPSPort;
import mekanism.generators.common.block.attribute.AttributeStateFissionPortMode;
import mekanism.generators.common.tile.fission.TileEntityFissionReactorPort;
import mekanism.generators.common.tile.fusion.TileEntityFusionReactorPort;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Every check drives a fresh Host through Console text commands, and Lua snippets run on computer
 * 1, the one beside the F dashboard; assertions compare the exact text the console returns.
 */
class PlantJobsTest {
    /**
     * Host.get() returns a shared Host that fresh() resets in world() before each test, so nothing
     * carries over between tests except what the world setup rebuilds.
     */
    private Host host;
    private Console c;

    /** A public frequency F on a wall dashboard at 0 64 0 with advanced computer 1 beside it, and a fission reactor at 3 64 0. */
    @BeforeEach
    void world() {
        // Order matters: frequency F must exist before the dashboard names it, and computer 1 at 1
        // 64 0 sits beside that dashboard at 0 64 0, which is what links its qio API to F.
        host = Host.get();
        host.fresh();
        c = new Console(host);
        // The reactor's fuelTank=2000 is the fuel later read back as fuelAmount 2000, and as
        // fuelFilled 0.25 against a capacity of 8000.
        for (String line : List.of("player Dev op", "frequency F public", "dashboard 0 64 0 F", "computer 1 advanced 1 64 0",
                "plant fission 3 64 0 fuelTank=2000")) c.exec(line);
    }

    /**
     * Runs after every test, including tests that never start a bridge, so a site bound by one
     * test does not outlive it.
     */
    @AfterEach
    void stopSite() {
        c.exec("bridge stop");
    }

    /**
     * Returns the console's text: Lua return values are tab-separated on one newline-terminated
     * line, and a raised Lua error comes back as a line starting "error: " rather than as a Java
     * exception.
     */
    private String lua(int id, String code) {
        return c.exec("lua " + id + " " + code);
    }

    private void run(String... lines) {
        for (String line : lines) c.exec(line);
    }

    /** The computer's events from index `from` on, sorted. */
    private List<String> events(int id, int from) {
        // The skip happens before the sort, so `from` counts events in arrival order and only the
        // remaining tail is sorted; for example events(1, 1) drops the first damage alarm and
        // orders the rest alphabetically.
        return c.exec("events " + id).lines().skip(from).sorted().toList();
    }

    private static String alarm(String plant, String reason, String message) {
        // The plant id appears twice, then its kind is taken as the text before the first
        // underscore, so "fission_3_64_0" gives "fission"; an id with no underscore would make
        // substring throw.
        return "mekacc_plant_alarm " + plant + " " + plant + " " + plant.substring(0, plant.indexOf('_')) + " " + reason + " " + message;
    }

    /** Waits (at most 5 s) until the mod's bridge has no HTTP exchange in flight. */
    private void settle() throws InterruptedException {
        // Polls every 5 ms until inFlight prints exactly "false"; on timeout it returns quietly,
        // so a stuck exchange shows up as a later assertion failure rather than here.
        for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end && !lua(1, "qio.bridgeStatus().inFlight").equals("false\n"); ) {
            Thread.sleep(5);
        }
    }

    /** The site's acks, each parsed, by command id, once it has n of them (waiting at most 5 s: the mod sends them from its own thread). */
    private List<JsonObject> acks(int n) throws InterruptedException {
        // Starts empty so a site that never acks yields an empty list after the timeout; callers
        // assert the size themselves.
        List<JsonObject> acks = List.of();
        for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end && acks.size() < n; Thread.sleep(5)) {
            // Each "ack " line is parsed from its first '{' onwards, and the whole list is re-read
            // on each pass rather than appended to.
            acks = c.exec("bridge show").lines().filter(l -> l.startsWith("ack ")).map(l -> JsonParser.parseString(l.substring(l.indexOf('{'))).getAsJsonObject()).toList();
        }
        return acks;
    }

    @Test
    void job18QioPlants() {
        // The fission plants at 7 64 0 and 8 64 0 are parts of the reactor at 3 64 0, and the
        // turbine at 3 60 -3 is unformed, so neither adds to the scan count.
        run("plant fission 7 64 0 of=3,64,0", "plant fission 8 64 0 of=3,64,0", "plant fission 3 66 3", "plant fusion 5 60 3",
                "plant turbine -3 64 0", "rotor -3 65 0 of=-3,64,0 blades=2", "plant boiler 0 64 -4", "plant sps 0 68 0", "plant induction 0 64 5 energy=500",
                "plant turbine 3 60 -3 formed=false", "plant fusion 10 64 0", "port fission 3 65 0 of 3 64 0", "port fusion 5 61 3 of 5 60 3",
                "port boiler 0 65 -4 of 0 64 -4", "port sps 0 69 0 of 0 68 0", "port induction 0 65 5 of 0 64 5");
        // The reactor at 3 64 0 spans x 3..8 (two 8-block cells); the one at 3 66 3 has the same volume; 10 64 0 is past radius 8.
        assertEquals("7\n", lua(1, "qio.scanPlants()"));
        // Default labels are kind_x_y_z; the Lua side sorts them, so the order listPlants returns
        // does not matter.
        assertEquals("boiler_0_64_-4 fission_3_64_0 fission_3_66_3 fusion_5_60_3 induction_0_64_5 sps_0_68_0 turbine_-3_64_0\n",
                lua(1, "local t = {} for _, p in ipairs(qio.listPlants()) do t[#t + 1] = p.label end table.sort(t) return table.concat(t, ' ')"));
        // Registering an already-scanned position returns its existing id, and the label ' Main '
        // is stored trimmed as "Main"; registering 5 60 3 returns fusion_5_60_3, the id the scan
        // already gave it.
        assertEquals("fission_3_64_0\tMain\tfission\t3,64,0\tminecraft:overworld\ttrue\tfusion_5_60_3\n", lua(1, "local id = qio.registerPlant(3, 64, 0, ' Main ') "
                + "for _, p in ipairs(qio.listPlants()) do if p.id == id then return id, p.label, p.kind, p.pos, p.dimension, p.loaded, qio.registerPlant(5, 60, 3) end end"));

        // The status is looked up by label rather than id; fuelFilled is 2000 / 8000 = 0.25, and a
        // missing waste chemical prints as nil.
        assertEquals("fission\tfissionReactor\tmekanismgenerators:fission_reactor_casing\ttrue\t27\tfalse\t300\t2000\t8000\t0.25\tmekanism:fissile_fuel\tnil\n",
                lua(1, "local s = qio.plantStatus('Main') return s.kind, s.peripheral, s.block, s.formed, s.volume, s.active, s.temperature, "
                        + "s.fuelAmount, s.fuelCapacity, s.fuelFilled, s.fuelChemical, s.wasteChemical"));
        assertEquals("98\t1000\t2\tidle\t1000000\t0\t500\n", lua(1, "local function s(id) return qio.plantStatus(id) end return s('fusion_5_60_3').maxInjection, "
                + "s('fusion_5_60_3').tritiumCapacity, s('turbine_-3_64_0').blades, s('turbine_-3_64_0').dumpMode, s('boiler_0_64_-4').waterCapacity, "
                + "s('sps_0_68_0').coils, s('induction_0_64_5').energy"));

        // Each call reports the transition it made: the first scram on the idle reactor gives
        // already_off, and a second activate gives already_on, while fusion answers with ignited
        // and stopped instead.
        assertEquals("already_off\tactivated\talready_on\tscrammed\tignited\tstopped\talready_off\n", lua(1, "qio.scram('Main'), qio.activatePlant('Main'), "
                + "qio.activatePlant('Main'), qio.scram('Main'), qio.activatePlant('fusion_5_60_3'), qio.scram('fusion_5_60_3'), qio.scram('fusion_5_60_3')"));
        // The injection rate reads back as 6 after a request of 7. Dump mode names are normalised:
        // 'Dumping-Excess' becomes dumping_excess, 'all' becomes dumping and 'off' becomes idle.
        assertEquals("1\t6\tdumping_excess\tdumping\tidle\n", lua(1, "qio.setBurnRate('Main', 1) qio.setInjectionRate('fusion_5_60_3', 7) "
                + "local function m(x) qio.setDumpMode('turbine_-3_64_0', x) return qio.plantStatus('turbine_-3_64_0').dumpMode end "
                + "return qio.plantStatus('Main').burnRate, qio.plantStatus('fusion_5_60_3').injectionRate, m('Dumping-Excess'), m('all'), m('off')"));

        // Each mode alias resolves per port kind: 'waste' to output_waste on fission, 'out' to
        // output on fusion, 'coolant' to output_coolant on the boiler valve, and 'output' and
        // 'true' to output on SPS and induction.
        assertEquals("output_waste\toutput\toutput_coolant\toutput\toutput\n", lua(1, "qio.setPortMode(3, 65, 0, 'waste'), qio.setPortMode(5, 61, 3, 'out'), "
                + "qio.setPortMode(0, 65, -4, 'coolant'), qio.setPortMode(0, 69, 0, 'output'), qio.setPortMode(0, 65, 5, 'true')"));
        // The checks below read both the block state property and the block entity, so a mode
        // change must reach both for them to pass.
        ServerLevel level = host.level(null);
        BlockPos fission = new BlockPos(3, 65, 0), boiler = new BlockPos(0, 65, -4);
        assertEquals(AttributeStateFissionPortMode.FissionPortMode.OUTPUT_WASTE, level.getBlockState(fission).getValue(AttributeStateFissionPortMode.modeProperty));
        assertEquals(AttributeStateFissionPortMode.FissionPortMode.OUTPUT_WASTE, ((TileEntityFissionReactorPort) level.getBlockEntity(fission)).getMode());
        assertEquals(AttributeStateBoilerValveMode.BoilerValveMode.OUTPUT_COOLANT, level.getBlockState(boiler).getValue(AttributeStateBoilerValveMode.modeProperty));
        assertEquals(AttributeStateBoilerValveMode.BoilerValveMode.OUTPUT_COOLANT, ((TileEntityBoilerValve) level.getBlockEntity(boiler)).getMode());
        assertTrue(((TileEntityFusionReactorPort) level.getBlockEntity(new BlockPos(5, 61, 3))).isOutput());
        assertTrue(((TileEntitySPSPort) level.getBlockEntity(new BlockPos(0, 69, 0))).isOutput());
        assertTrue(((TileEntityInductionPort) level.getBlockEntity(new BlockPos(0, 65, 5))).isOutput());

        // Renaming trims ' Core ' and the new label resolves to the same structure position,
        // 3,64,0.
        assertEquals("true\t3,64,0\n", lua(1, "qio.setPlantLabel('Main', ' Core '), qio.plantStatus('Core').pos"));
    }

    @Test
    void plantCallsRefuseWhatTheyCannotDo() {
        // Dashboard 20 64 20 names no frequency, so computer 2 beside it is unlinked; computer 3
        // sits beside a dashboard on frequency G.
        run("plant turbine -3 64 0", "port fission 3 65 0 of 3 64 0", "dashboard 20 64 20", "computer 2 advanced 21 64 20",
                "frequency G public", "dashboard 30 64 30 G", "computer 3 advanced 31 64 30");
        // Scanning first makes fission_3_64_0 and turbine_-3_64_0 known ids, so the refusals below
        // come from kind and range checks, not from unknown plants.
        lua(1, "qio.scanPlants()");
        assertEquals("error: No formed Mekanism plant at 9, 70, 9\n", lua(1, "qio.registerPlant(9, 70, 9)"));
        assertEquals("error: SCRAM only supported for fission/fusion (got turbine)\n", lua(1, "qio.scram('turbine_-3_64_0')"));
        assertEquals("error: activate only supported for fission/fusion\n", lua(1, "qio.activatePlant('turbine_-3_64_0')"));
        // The 1.5 rate is refused on a real fission reactor, so this is the range check; the next
        // line uses a valid rate on a turbine to reach the kind check.
        assertEquals("error: Burn rate out of range 0..1\n", lua(1, "qio.setBurnRate('fission_3_64_0', 1.5)"));
        assertEquals("error: setBurnRate requires a formed fission reactor\n", lua(1, "qio.setBurnRate('turbine_-3_64_0', 1)"));
        assertEquals("error: setInjectionRate requires a formed fusion reactor\n", lua(1, "qio.setInjectionRate('fission_3_64_0', 2)"));
        assertEquals("error: setDumpMode requires a formed industrial turbine\n", lua(1, "qio.setDumpMode('fission_3_64_0', 'idle')"));
        assertEquals("error: Unknown dump mode: vent (idle|dumping_excess|dumping)\n", lua(1, "qio.setDumpMode('turbine_-3_64_0', 'vent')"));
        assertEquals("error: Unknown fission port mode: steam (input|output_waste|output_coolant)\n", lua(1, "qio.setPortMode(3, 65, 0, 'steam')"));
        // 3 64 0 is the reactor's controller position rather than its port at 3 65 0, so it has a
        // block entity but no configurable mode; 3 70 0 has no block entity at all.
        assertEquals("error: Block is not a configurable Mekanism port/valve\n", lua(1, "qio.setPortMode(3, 64, 0, 'input')"));
        assertEquals("error: No block entity at port\n", lua(1, "qio.setPortMode(3, 70, 0, 'input')"));
        c.exec("plant-set 3 64 0 forceDisabled=true");
        // pcall catches the error, so both the message and the still-false active flag come back
        // as returned values.
        assertEquals("Reactor force-disabled after meltdown — repair first\tfalse\n",
                lua(1, "local ok, e = pcall(qio.activatePlant, 'fission_3_64_0') return e, qio.plantStatus('fission_3_64_0').active"));
        // Another frequency does not see F's plants; an unlinked dashboard gives no frequency at all.
        assertEquals("error: Unknown plant 'fission_3_64_0' — run qio.scanPlants() near the multiblock first\n", lua(3, "qio.plantStatus('fission_3_64_0')"));
        // "#" counts the list on frequency G, which has no scanned plants.
        assertEquals("0\n", lua(3, "#qio.listPlants()"));
        // Only the prefix is checked because the message continues past "not linked".
        assertTrue(lua(2, "qio.scanPlants()").startsWith("error: QIO not linked"));
    }

    /** A port or valve is a block of its structure, so a plant is registered through it too. */
    @Test
    void registerPlantAtAPortFindsItsStructure() {
        run("port fission 3 65 0 of 3 64 0", "plant boiler 0 64 -4", "port boiler 0 65 -4 of 0 64 -4");
        // The id is built from the position passed, fission_3_65_0, while the status reads the
        // whole reactor's 2000 fuel set up in world().
        assertEquals("fission_3_65_0\tboiler_0_65_-4\t2000\n", lua(1, "qio.registerPlant(3, 65, 0), qio.registerPlant(0, 65, -4), qio.plantStatus('fission_3_65_0').fuelAmount"));
    }

    @Test
    void plantControlOffRefusesScanRegisterAndControl() {
        run("port fission 3 65 0 of 3 64 0", "plant turbine -3 64 0", "plant fusion 5 60 3");
        // The scan runs before control is disabled, so the later calls name known plants and can
        // only fail on the config check.
        lua(1, "qio.scanPlants()");
        c.exec("config enablePlantControl false");
        for (String call : List.of("scanPlants()", "registerPlant(3, 64, 0)")) {
            // Scan and register share one message; the third argument names the failing call in
            // the report.
            assertEquals("error: Plant control disabled in config\n", lua(1, "qio." + call), call);
        }
        for (String call : List.of("plantStatus('fission_3_64_0')", "scram('fission_3_64_0')", "activatePlant('fission_3_64_0')", "setBurnRate('fission_3_64_0', 1)",
                "setInjectionRate('fusion_5_60_3', 2)", "setDumpMode('turbine_-3_64_0', 'idle')", "setPortMode(3, 65, 0, 'waste')")) {
            // Every per-plant call gives the longer message that names the config key.
            assertEquals("error: Plant control disabled in config (enablePlantControl=false)\n", lua(1, "qio." + call), call);
        }
    }

    @Test
    void job19PlantAlarmsAndAutoScram() {
        // Computer 2 at -1 64 0 is also beside the F dashboard, so it receives F's alarms, while
        // computer 3 on G receives none.
        run("computer 2 advanced -1 64 0", "frequency G public", "dashboard 30 64 30 G", "computer 3 advanced 31 64 30", "plant fusion 5 60 3 burning=true",
                "plant fission 3 64 0 active=true damagePercent=60");
        lua(1, "qio.scanPlants()");
        // Every alarm check in this test follows a tick step, and the first damage alarm fires
        // within these 20 ticks.
        c.exec("tick 20");
        String damage = alarm("fission_3_64_0", "damage", "Fission damage 60.0% >= 50.0%");
        assertEquals(List.of(damage), events(1, 0));
        assertEquals(List.of(damage), events(2, 0));
        assertEquals(List.of(), events(3, 0));

        // Heat 1300 K exceeds the 1200 K limit shown in the message. Damage does not repeat here
        // because its cooldown still runs, so only two new events follow the first one.
        run("plant-set 3 64 0 heatCapacitor=1300", "plant-set 5 60 3 plasmaTemperature=200000000", "tick 20");
        assertEquals(List.of(alarm("fission_3_64_0", "temperature", "Fission temp 1300K >= 1200K"),
                alarm("fusion_5_60_3", "high_plasma", "Plasma temperature critical")), events(1, 1));
        // The default cooldown is 100 ticks: damage fires again 100 ticks after it first did, not before.
        c.exec("tick 60");
        assertEquals(List.of(), events(1, 3));
        c.exec("tick 20");
        // Trace: damage fired at tick 20, nothing new came at tick 100, then at tick 120 damage
        // fires again, 100 ticks later; temperature, first sent at 40, is not due until 140.
        assertEquals(List.of(damage), events(1, 3));

        // At tick 140 heat and plasma are back to normal and damage is still cooling down, so only
        // force_disabled fires.
        run("plant-set 3 64 0 active=false forceDisabled=true heatCapacitor=300", "plant-set 5 60 3 plasmaTemperature=0", "tick 20");
        assertEquals(List.of(alarm("fission_3_64_0", "force_disabled", "Fission force-disabled")), events(1, 4));
        // With the cooldown now 20 ticks, damage is due again at tick 160, and auto-SCRAM fires on
        // the reactivated reactor; the sort puts auto_scram before damage.
        run("plant-set 3 64 0 active=true forceDisabled=false", "config enableAutoScram true", "config plantAlarmCooldownTicks 20", "tick 20");
        assertEquals(List.of(alarm("fission_3_64_0", "auto_scram", "Auto-SCRAM: damage (scrammed)"), damage), events(1, 5));
        // The auto-SCRAM really switched the reactor off, not just reported it.
        assertEquals("false\n", lua(1, "qio.plantStatus('fission_3_64_0').active"));
    }

    @Test
    void alarmsOffStillDeliverAutoScram() {
        // The plant at 3 64 0 comes from world(); only it is set active, so it is the only
        // candidate for auto-SCRAM.
        run("plant fission 3 66 3 damagePercent=90", "config enablePlantAlarms false", "config enableAutoScram true", "plant-set 3 64 0 active=true damagePercent=90");
        lua(1, "qio.scanPlants()");
        c.exec("tick 20");
        // The reactor at 3 66 3 is past the threshold too, but only an active one is scrammed.
        assertEquals(List.of(alarm("fission_3_64_0", "auto_scram", "Auto-SCRAM: damage (scrammed)")), events(1, 0));
    }

    @Test
    void job20WebsiteBridge() throws InterruptedException {
        // "bridge start" runs a local site for the mod to talk to. The heartbeat period is 15 s,
        // and the terminal proxy is turned on so terminal actions are accepted.
        run("plant fusion 5 60 3", "plant turbine -3 64 0", "bridge start", "config bridgeEnabled true", "config bridgeHeartbeatSeconds 15",
                "config bridgeTerminalProxy true");
        lua(1, "qio.scanPlants()");
        // This output is the first line the terminal snapshot returns later.
        lua(1, "print('hello')");
        // At 20 ticks a second, 15 s is 300 ticks: after 299 no heartbeat has arrived, and the
        // 300th tick sends one.
        c.exec("tick 299");
        settle();
        assertTrue(c.exec("bridge show").startsWith("heartbeats: 0\n"));
        c.exec("tick 1");
        settle();
        String show = c.exec("bridge show");
        assertTrue(show.startsWith("heartbeats: 1, last {"), show);
        // The heartbeat JSON sits between the first '{' and the end of the first line of the show
        // output.
        JsonObject beat = JsonParser.parseString(show.substring(show.indexOf('{'), show.indexOf('\n'))).getAsJsonObject();
        JsonObject computer = beat.getAsJsonArray("computers").get(0).getAsJsonObject();
        // The id is a JSON number, so its toString is "1"; the frequency key combines visibility
        // and name as "public|F".
        assertEquals("1 public|F " + lua(1, "mekacc.pairingCode(1)").strip(), computer.get("id") + " " + computer.get("frequencyKey").getAsString()
                + " " + computer.get("pairingCodeDisplay").getAsString());
        // The three plants are fission from world(), plus fusion and turbine; each plant's nested
        // status repeats its kind.
        assertEquals(3, beat.getAsJsonArray("plants").size());
        beat.getAsJsonArray("plants").forEach(p -> assertEquals(p.getAsJsonObject().get("kind"), p.getAsJsonObject().getAsJsonObject("status").get("kind")));

        // Each entry completes a JSON object once the "}" is appended. activate uses "id" rather
        // than "plantId", and "fly" is an unknown action.
        for (String cmd : List.of("scram\",\"payload\":{\"plantId\":\"fission_3_64_0\"}", "activate\",\"payload\":{\"id\":\"fission_3_64_0\"}",
                "set_burn_rate\",\"payload\":{\"plantId\":\"fission_3_64_0\",\"rate\":0.5}", "set_injection_rate\",\"payload\":{\"plantId\":\"fusion_5_60_3\",\"rate\":10}",
                "set_dump_mode\",\"payload\":{\"plantId\":\"turbine_-3_64_0\",\"mode\":\"dumping\"}", "plant_status\",\"payload\":{\"plantId\":\"turbine_-3_64_0\"}",
                "terminal_input\",\"payload\":{\"computerId\":1,\"text\":\"print(6 * 7)\\n\"}", "terminal_snapshot\",\"payload\":{\"computerId\":1}",
                "reboot\",\"payload\":{\"computerId\":1}", "fly\"")) c.exec("bridge queue {\"action\":\"" + cmd + "}");
        // 100 ticks lets the bridge poll the site for the queue, and settle waits for that
        // exchange to finish.
        c.exec("tick 100");
        settle();
        // Handed out, but run on the server thread: on the next tick.
        assertTrue(c.exec("bridge show").endsWith("queued: 0\n"));
        c.exec("tick 1");
        // Acks are indexed in the order the commands were queued.
        List<JsonObject> acks = acks(10);
        assertEquals(10, acks.size());
        assertEquals("{\"result\":\"activated\",\"plantId\":\"fission_3_64_0\"}", acks.get(1).get("result").toString());
        assertEquals("{\"ok\":true,\"rate\":10}", acks.get(3).get("result").toString());
        assertEquals("dumping", acks.get(5).getAsJsonObject("result").get("dumpMode").getAsString());
        JsonObject snapshot = acks.get(7).getAsJsonObject("result");
        // Because terminal_input ran before the snapshot, the terminal shows the earlier "hello",
        // the typed line, then 42.
        assertEquals("hello print(6 * 7) 42", String.join(" ", snapshot.getAsJsonArray("lines").asList().subList(0, 3).stream().map(l -> l.getAsString().strip()).toList()));
        assertEquals("{\"ok\":false,\"result\":{\"error\":\"Unknown action: fly\"}}", acks.get(9).toString());
        // Nine of the ten commands succeed; only the unknown "fly" fails.
        assertEquals(9, acks.stream().filter(a -> a.get("ok").getAsBoolean()).count());
        assertEquals("true\t0.5\t10\tdumping\n", lua(1, "local s = qio.plantStatus('fission_3_64_0') return s.active, s.burnRate, "
                + "qio.plantStatus('fusion_5_60_3').injectionRate, qio.plantStatus('turbine_-3_64_0').dumpMode"));
        // The reboot ran last, so the console terminal is empty afterwards.
        assertEquals("", c.exec("terminal 1"));

        // lastError prints as empty after the successful exchanges, and hasToken is false because
        // no token was configured.
        assertEquals("true\ttrue\t\tfalse\n", lua(1, "local s = qio.bridgeStatus() return s.enabled, s.lastOkMillis > 0, s.lastError, s.hasToken"));
        assertEquals("true\n", lua(1, "qio.bridgeHeartbeat()"));
        settle();
        assertTrue(c.exec("bridge show").startsWith("heartbeats: 2,"));
    }

    @Test
    void bridgeRefusals() throws InterruptedException {
        // This site demands a token the mod does not yet have. bridgeHeartbeat still returns true
        // because the send happens later, off the call.
        run("bridge start token=s3cret", "config bridgeEnabled true");
        assertEquals("true\n", lua(1, "qio.bridgeHeartbeat()"));
        settle();
        String url = lua(1, "qio.bridgeStatus().url").strip();
        // The failure surfaces only in lastError, as the exception's class name and message for
        // the heartbeat URL.
        assertEquals("IllegalStateException: HTTP 401 for " + url + "/api/v1/mekacc/heartbeat\n", lua(1, "qio.bridgeStatus().lastError"));
        c.exec("config bridgeToken s3cret");
        lua(1, "qio.bridgeHeartbeat()");
        settle();
        // A matching token clears lastError to empty.
        assertEquals("\ttrue\n", lua(1, "qio.bridgeStatus().lastError, qio.bridgeStatus().hasToken"));

        // The terminal proxy was never enabled in this test, so both terminal actions are refused.
        for (String cmd : List.of("terminal_snapshot\",\"payload\":{\"computerId\":1}", "terminal_input\",\"payload\":{\"computerId\":1,\"text\":\"x\"}",
                "scram\",\"payload\":{\"plantId\":\"nope\"}", "set_burn_rate\",\"payload\":{\"plantId\":\"fission_3_64_0\",\"rate\":2}")) {
            c.exec("bridge queue {\"action\":\"" + cmd + "}");
        }
        // Scanning makes fission_3_64_0 known, so the rate 2 is refused by the range check, while
        // "nope" stays unknown.
        lua(1, "qio.scanPlants()");
        c.exec("tick 100");
        settle();
        c.exec("tick 1");
        assertEquals(List.of("Terminal proxy disabled (bridgeTerminalProxy=false)", "Terminal proxy disabled", "Unknown plant: nope", "Burn rate out of range 0..1"),
                acks(4).stream().map(a -> a.getAsJsonObject("result").get("error").getAsString()).toList());

        // Two heartbeats went out this minute: a limit of 2 refuses the third without sending it.
        c.exec("config bridgeRateLimitPerMinute 2");
        lua(1, "qio.bridgeHeartbeat()");
        settle();
        assertEquals("rate_limited\n", lua(1, "qio.bridgeStatus().lastError"));
        // The site counted only the one heartbeat it accepted, the one after the token was set;
        // the refused one was never sent.
        assertTrue(c.exec("bridge show").startsWith("heartbeats: 1,"));

        c.exec("config bridgeEnabled false");
        // When disabled, bridgeHeartbeat returns false instead of queueing a send.
        assertEquals("false\tfalse\n", lua(1, "qio.bridgeStatus().enabled, qio.bridgeHeartbeat()"));
    }

    /** Fault: the acks were sent from the server tick, so a site slow to answer them held the game up. */
    @Test
    void aSiteSlowToTakeAcksDoesNotHoldUpTheTick() throws Exception {
        // Queues one unknown action so the next tick has an ack to send.
        run("bridge start", "config bridgeEnabled true", "bridge queue {\"action\":\"fly\"}");
        // The port is read before the stop so the slow server can take over the same loopback
        // address.
        int port = URI.create(lua(1, "qio.bridgeStatus().url").strip()).getPort();
        lua(1, "qio.bridgeHeartbeat()");
        settle();
        c.exec("bridge stop");
        // Takes the ack and answers it only once the tick is timed, so the ack does not fail during a later test.
        CountDownLatch timed = new CountDownLatch(1), answered = new CountDownLatch(1);
        // A backlog of 0 asks HttpServer for the system default.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        slow.createContext("/", exchange -> {
            try {
                // Blocks the mod's ack request until the tick below has been measured.
                timed.await();
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            answered.countDown();
        });
        slow.start();
        try {
            long start = System.nanoTime();
            // This tick runs the queued command and hands its ack to the site that is now
            // blocking; it must return in under 2 s anyway.
            c.exec("tick 1");
            assertTrue(System.nanoTime() - start < 2_000_000_000L);
        } finally {
            // Releases the handler even if the timing assertion failed, then waits up to 5 s
            // before shutting the server down.
            timed.countDown();
            answered.await(5, TimeUnit.SECONDS);
            slow.stop(0);
        }
    }
}
