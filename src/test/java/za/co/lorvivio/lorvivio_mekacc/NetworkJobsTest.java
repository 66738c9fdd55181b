// Jobs 14-17 and 23-26: the QIO computer network, messages, craft jobs, terminal hops, the dashboard terminal tab,
// chunk loading, endpoint upkeep and saved data over a restart, run from the console; faults mended there.
package za.co.lorvivio.lorvivio_mekacc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Console;
import host.Host;
import java.awt.image.BufferedImage;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NetworkJobsTest {
    /** Lua: the endpoints on this computer's frequency, sorted, as "id label type loaded". */
    private static final String LIST = "local t = {} for _, e in ipairs(qio.listComputers()) do "
            + "t[#t + 1] = e.id .. ' ' .. e.label .. ' ' .. e.type .. ' ' .. tostring(e.loaded) end table.sort(t) return table.concat(t, ', ')";
    /** Lua: takes every message from the inbox, as "from channel payload tick;". */
    private static final String INBOX = "local s, m = '' repeat m = qio.receive() "
            + "if m then s = s .. m.from .. ' ' .. m.channel .. ' ' .. m.payload .. ' ' .. m.tick .. ';' end until not m return s";
    private static final String JOBS = "local s = '' for _, j in ipairs(qio.listCraftJobs()) do s = s .. j.item .. ' ' .. j.priority .. ' ' .. j.claimedBy .. ';' end return s";
    private Console c;

    /** Operator Dev, public frequency F on a wall dashboard at 0 64 0, advanced computer 1 beside it. */
    @BeforeEach
    void world() {
        Host host = Host.get();
        host.fresh();
        c = new Console(host);
        run("player Dev op", "frequency F public", "dashboard 0 64 0 F", "computer 1 advanced 1 64 0");
    }

    private String run(String... lines) {
        StringBuilder b = new StringBuilder();
        for (String line : lines) b.append(c.exec(line).replaceAll("(?m)^\\[main\\] .*\n", ""));
        return b.toString();
    }

    private String lua(int id, String code) {
        return run("lua " + id + " " + code);
    }

    /** Advanced turtle ID owned by Dev at X Y Z, a QIO upgrade on F fitted left, and one qio call as its program would make. */
    private void qioTurtle(int id, String at) {
        run("turtle " + id + " advanced " + at + " north owner=Dev", "hold Dev main mekanism:portable_qio_dashboard freq=F",
                "equip " + id + " left lorvivio_mekacc:qio_dashboard from=Dev", "lua " + id + " qio.isLinked()");
    }

    /** The menu Dev has open, without its window id. */
    private String menu() {
        return run("menu Dev").replaceAll(" #\\d+", "");
    }

    /** Opens the screen, hovers the side tab and clicks it: the tab's tooltip, then what the click did on the server. */
    private String tab(String screen, String... before) {
        run("screen " + screen);
        run(before);
        String shown = run("render 130 150"), click = run("mouse 130 150");
        return shown.substring(shown.indexOf("tooltip")) + click.substring(click.indexOf('\n') + 1).replaceAll(" \\(id \\d+\\)", "");
    }

    private static String area(String dim, int cx, int cz, int r) {
        StringBuilder b = new StringBuilder();
        for (int x = cx - r; x <= cx + r; x++) for (int z = cz - r; z <= cz + r; z++) b.append("minecraft:").append(dim).append(' ').append(x).append(' ').append(z).append('\n');
        return b.toString();
    }

    @Test
    void job14ListAndLabelComputers() {
        qioTurtle(2, "5 64 5");
        String all = "1 Server Computer #1 server_computer true, 2 Turtle #2 turtle true\n";
        assertEquals(List.of(all, all), List.of(lua(2, LIST), lua(1, LIST)));
        lua(1, "qio.setComputerLabel('2', 'Miner')");
        lua(2, "qio.setComputerLabel('miner', 'Digger')");
        assertEquals("1 Server Computer #1 server_computer true, 2 Digger turtle true\n", lua(1, LIST));
    }

    @Test
    void job15MessagesBetweenComputers() {
        run("computer 4 advanced 0 64 1");
        qioTurtle(2, "5 64 5");
        assertEquals("true\ttrue\t2\n", lua(1, "qio.send(4, 5, 'hi'), qio.send(4, 6, {a = 1}), qio.broadcast(7, 'all')"));
        run("tick 3");
        lua(2, "qio.send(4, 5, 'late')");
        assertEquals("1\t6\t1\t1\tnil\n", lua(4, "local m = qio.receive(6) return m.from, m.channel, m.payload.a, m.tick, qio.receive(9)"));
        assertEquals("1 5 hi 1;1 7 all 1;2 5 late 4;\n", lua(4, INBOX));
        assertEquals(List.of("1 7 all 1;\n", "\n"), List.of(lua(2, INBOX), lua(1, INBOX)));
        lua(1, "for i = 1, 70 do qio.send(4, 1, i) end");
        assertEquals("7\t63\n", lua(4, "local n, first = 0, qio.receive().payload while qio.receive() do n = n + 1 end return first, n"));
    }

    @Test
    void job16CraftJobsPerFrequency() {
        run("computer 4 advanced 0 64 1", "frequency G public", "dashboard 0 70 0 G", "computer 5 advanced 1 70 0");
        assertEquals("minecraft:stick\t4\t0\t-1\t8\n", lua(1, "local a = qio.addCraftJob('minecraft:stick', 4) qio.addCraftJob('minecraft:torch', 8, 5) "
                + "qio.addCraftJob('minecraft:chest', 1, 2) return a.item, a.target, a.priority, a.claimedBy, #a.id"));
        assertEquals("minecraft:torch 5 -1;minecraft:chest 2 -1;minecraft:stick 0 -1;\n", lua(4, JOBS));
        assertEquals("minecraft:torch\t4\nminecraft:chest\t1\nminecraft:torch\n",
                run("lua 4 qio.claimCraftJob().item, qio.claimCraftJob().claimedBy", "lua 1 qio.claimCraftJob().item, qio.claimCraftJob().claimedBy", "lua 4 qio.claimCraftJob().item"));
        String torch = lua(1, "qio.listCraftJobs()[1].id").trim();
        assertEquals("\tfalse\n", lua(5, JOBS + ", qio.removeCraftJob('" + torch + "')"));
        assertEquals("true\tminecraft:chest 2 1;minecraft:stick 0 -1;\n", lua(4, "qio.removeCraftJob('" + torch + "'), (function() " + JOBS + " end)()"));
    }

    @Test
    void job17TerminalHopsAndReturn() {
        run("computer 4 advanced 0 64 1");
        qioTurtle(2, "5 64 5");
        assertEquals("Dev views computer 1\n", run("view Dev 1"));
        assertEquals("true\n", lua(1, "qio.openEndpoint('4')"));
        assertEquals("ComputerMenuWithoutInventory of computer 4\n", menu());
        assertEquals("true\ttrue\n", lua(4, "qio.canReturn(), qio.openEndpoint('Turtle #2')"));
        assertEquals("TurtleMenu of computer 2\n", menu());
        lua(2, "qio.openReturn()");
        assertEquals("ComputerMenuWithoutInventory of computer 4\n", menu());
        assertEquals("true\tfalse\n", lua(4, "qio.openReturn(), qio.canReturn()"));
        assertEquals("ComputerMenuWithoutInventory of computer 1\n", menu());
    }

    @Test
    void job23WallDashboardTab() {
        run("screen wall 0 64 0");
        assertEquals("GuiQIODashboard, mouse at 130,150\nhooks drew box at 126,148 size 26x18 colours FF3A4550 FF5A9FD4 FF2A3038\n"
                + "hooks drew item computercraft:computer_advanced at 131,149\nhooks drew tooltip \"Open the computer terminal\"\n", run("render 130 150"));
        assertEquals("click taken by a hook (event cancelled)\nserver opened menu ComputerMenuWithoutInventory; dashboard screen closed\n",
                run("mouse 130 150").replaceAll(" \\(id \\d+\\)", ""));
        assertEquals("ComputerMenuWithoutInventory of computer 1\n", menu());
    }

    @Test
    void job23PortableDashboardOpensTheServerInTheNether() {
        run("frequency N public", "dashboard 0 64 0 N nether", "computer 5 advanced 0 65 0 nether", "hold Dev off mekanism:portable_qio_dashboard flash freq=N");
        assertEquals("tooltip \"Open the computer terminal\"\nserver opened menu ComputerMenuWithoutInventory; dashboard screen closed\n", tab("portable Dev off"));
        assertEquals("ComputerMenuWithoutInventory of computer 5\n", menu());
    }

    @Test
    void job24ChunkLoading() {
        assertEquals(area("overworld", 0, 0, 1), run("forced"));
        run("break 1 64 0", "config chunkLoadRadius 2");
        qioTurtle(2, "5 64 5");
        assertEquals(area("overworld", 0, 0, 2), run("forced"));
        run("move 2 40 64 40", "tick 40");
        assertEquals(area("overworld", 2, 2, 2), run("forced"));
        run("move 2 40 64 40 nether", "tick 40");
        assertEquals(area("the_nether", 2, 2, 2), run("forced"));
        run("config enableChunkLoading false", "dashboard 100 64 100 F", "computer 3 advanced 101 64 100", "lua 3 qio.isLinked()");
        qioTurtle(6, "200 64 200");
        assertEquals(area("the_nether", 2, 2, 2), run("forced"));
    }

    @Test
    void job25EndpointUpkeep() {
        run("computer 6 advanced 20 64 20", "dashboard 20 64 21 F");
        qioTurtle(2, "5 64 5");
        String one = "1 Server Computer #1 server_computer true, ";
        assertEquals(one + "2 Turtle #2 turtle true, 6 Server Computer #6 server_computer true\n", lua(2, LIST));
        run("computer 7 advanced 20 65 21", "break 20 64 20", "equip 2 left lorvivio_mekacc:diamond_paxel", "tick 40");
        assertEquals(one + "7 Server Computer #7 server_computer true\n", lua(1, LIST));
    }

    @Test
    void job26SavedDataOverRestart() {
        String before = lua(1, "qio.setComputerLabel(1, 'Main') qio.addCraftJob('minecraft:stick', 4, 3) return mekacc.pairingCode(1)");
        run("restart", "dashboard 0 64 0 F", "computer 1 advanced 1 64 0");
        assertEquals("Main\tminecraft:stick 3 -1;\t" + before, lua(1, "qio.listComputers()[1].label, (function() " + JOBS + " end)(), mekacc.pairingCode(1)"));
    }

    @Test
    void labelRefusals() {
        run("computer 4 advanced 0 64 1");
        assertEquals("error: Name already used by id 1 (Server Computer #1)\n", lua(4, "qio.setComputerLabel(4, 'server computer #1')"));
        lua(1, "qio.setComputerLabel(1, 'Main')");
        assertEquals("error: Name already used by id 1 (Main)\n", lua(4, "qio.setComputerLabel('Server Computer #4', 'MAIN')"));
        assertEquals("error: No endpoint matching 'nobody' (use id or unique name)\n", lua(4, "qio.setComputerLabel('nobody', 'x')"));
        assertEquals("error: Label cannot be empty\n", lua(4, "qio.setComputerLabel(4, '  ')"));
    }

    @Test
    void craftJobRefusals() {
        run("config maxCraftJobsPerFrequency 2", "frequency G public", "dashboard 0 70 0 G", "computer 5 advanced 1 70 0");
        lua(1, "qio.addCraftJob('minecraft:stick', 1) qio.addCraftJob('minecraft:stick', 2)");
        assertEquals("error: Too many craft jobs on this frequency\n", lua(1, "qio.addCraftJob('minecraft:stick', 3)"));
        assertEquals("minecraft:stone\n", lua(5, "qio.addCraftJob('minecraft:stone', 1).item"));
        run("config enableCraftJobs false");
        for (String call : List.of("addCraftJob('minecraft:stick', 1)", "listCraftJobs()", "claimCraftJob()", "removeCraftJob('x')")) {
            assertEquals("error: Craft jobs disabled in config\n", lua(1, "qio." + call));
        }
    }

    @Test
    void terminalHopRefusals() {
        run("computer 4 advanced 0 64 1");
        assertEquals("error: No player viewing this terminal (open the GUI first)\n", lua(1, "qio.openEndpoint('4')"));
        assertEquals("false\n", lua(1, "qio.canReturn()"));
        assertEquals("error: No player viewing this terminal\n", lua(1, "qio.openReturn()"));
        run("view Dev 1");
        assertEquals("false\n", lua(1, "qio.canReturn()"));
        assertEquals("error: No previous terminal (nothing to return to)\n", lua(1, "qio.openReturn()"));
        assertEquals("error: Already on that endpoint\n", lua(1, "qio.openEndpoint('1')"));
        assertEquals("error: No endpoint matching 'zzz' (use id or unique name)\n", lua(1, "qio.openEndpoint('zzz')"));
        run("config enableRemoteTerminals false");
        assertEquals("error: Failed to open endpoint 4\n", lua(1, "qio.openEndpoint('4')"));
    }

    @Test
    void terminalTabRefusals() {
        run("player Sam", "frequency G public", "dashboard 0 70 0 G", "dashboard 20 64 20 G", "computer 7 command 21 64 20");
        assertEquals("tooltip \"No advanced computer next to this dashboard.\"\nmessage: No advanced computer next to this dashboard.\n", tab("wall 0 70 0"));
        assertEquals("tooltip \"Open the computer terminal\"\nmessage: You cannot use that computer.\n", tab("wall 20 64 20 Sam"));
        run("hold Dev main mekanism:portable_qio_dashboard freq=F");
        assertEquals("tooltip \"Install a QIO computer flash drive first.\"\nmessage: Install a QIO computer flash drive first.\n", tab("portable Dev"));
        run("hold Dev main mekanism:portable_qio_dashboard flash");
        assertEquals("tooltip \"This dashboard has no QIO frequency.\"\nmessage: This dashboard has no QIO frequency.\n", tab("portable Dev"));
        run("frequency H public", "hold Dev main mekanism:portable_qio_dashboard flash freq=H");
        assertEquals("tooltip \"No computer is registered on this frequency.\"\nmessage: No computer is registered on this frequency.\n", tab("portable Dev"));
        run("hold Dev main mekanism:portable_qio_dashboard flash freq=F");
        assertEquals("tooltip \"Not a Portable QIO Dashboard.\"\nmessage: Not a Portable QIO Dashboard.\n", tab("portable Dev", "hold Dev main minecraft:stone"));
        run("config enableRemoteTerminals false");
        assertEquals("tooltip \"Remote terminals are disabled on this server.\"\nmessage: Remote terminals are disabled on this server.\n", tab("wall 0 64 0"));
    }

    /** Fault: reopening the same wall dashboard did not ask the server again, so the tab kept an outdated answer. */
    @Test
    void reopenedWallDashboardAsksForTheStatusAgain() {
        run("dashboard 0 70 0 F", "screen wall 0 70 0", "render", "computer 3 advanced 1 70 0", "screen wall 0 70 0");
        assertTrue(run("render 130 150").endsWith("hooks drew tooltip \"Open the computer terminal\"\n"));
    }

    /** Fault: the GUI hooks were registered on the game bus twice, so each frame drew the terminal tab twice. */
    @Test
    void aFrameRunsTheGuiHooksOnce() {
        run("screen wall 0 64 0");
        int[] items = {0};
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.screen, new GuiGraphics(new BufferedImage(mc.guiWidth, mc.guiHeight, BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public void renderItem(ItemStack stack, int x, int y) {
                items[0]++;
            }
        }, 0, 0));
        assertEquals(1, items[0]);
    }

    /** Fault: a hop saved the way back in the player's dimension, not the computer's, so returning to a nether computer failed. */
    @Test
    void returnReachesATerminalInAnotherDimension() {
        run("frequency N public", "dashboard 0 64 0 N nether", "computer 5 advanced 0 65 0 nether", "computer 6 advanced 0 63 0 nether",
                "hold Dev main mekanism:portable_qio_dashboard flash freq=N", "screen portable Dev", "mouse 130 150");
        lua(5, "qio.openEndpoint('6')");
        assertEquals("true\n", lua(6, "qio.openReturn()"));
        assertEquals("ComputerMenuWithoutInventory of computer 5\n", menu());
    }

    /** Fault: breaking a server computer left its chunks forced. */
    @Test
    void breakingAComputerReleasesItsChunks() {
        run("config chunkLoadRadius 0", "dashboard 101 64 100 F", "computer 3 advanced 100 64 100");
        assertTrue(run("forced").contains("minecraft:overworld 6 6\n"));
        run("break 100 64 100");
        assertFalse(run("forced").contains("minecraft:overworld 6 6\n"));
    }

    /** Fault: computers with no id yet took one from their position's hash, and (1, 70, 0) and (32, 69, 0) share one. */
    @Test
    void computersWithNoIdYetAreListedApart() {
        run("block 1 70 0 computercraft:computer_advanced", "block 32 69 0 computercraft:computer_advanced", "dashboard 0 70 0 F", "dashboard 33 69 0 F");
        assertEquals("3\n", lua(1, "#qio.listComputers()"));
    }

    /** Fault: a computer stayed on the frequency of a dashboard beside it that was changed or broken. */
    @Test
    void computersLeaveTheFrequencyOfAChangedOrBrokenDashboard() {
        run("computer 4 advanced 0 64 1", "dashboard 20 64 20 F", "computer 6 advanced 20 64 21", "frequency G public", "lua 4 qio.isLinked()", "dashboard 0 64 0 G");
        assertEquals("6 Server Computer #6 server_computer true\n", lua(6, LIST));
        assertEquals("1 Server Computer #1 server_computer true, 4 Server Computer #4 server_computer true\n", lua(1, LIST));
        run("break 0 64 0");
        assertEquals("false\tfalse\n", lua(1, "qio.isLinked(), qio.isAvailable()"));
    }

    /** Fault: a hop from a computer nobody viewed switched the terminal of a player viewing another computer. */
    @Test
    void hopsMoveOnlyAPlayerViewingTheCallingComputer() {
        run("computer 4 advanced 0 64 1", "computer 5 advanced 0 64 -1", "view Dev 5");
        assertEquals("error: No player viewing this terminal (open the GUI first)\n", lua(1, "qio.openEndpoint('4')"));
        assertEquals("ComputerMenuWithoutInventory of computer 5\n", menu());
    }
}
