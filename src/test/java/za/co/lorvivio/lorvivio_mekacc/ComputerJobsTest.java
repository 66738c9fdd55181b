// Jobs 7, 10, 11, 12, 21: the qio_dashboard peripheral, the paxel turtle, and the qio and mekacc Lua APIs, run from the console.
package za.co.lorvivio.lorvivio_mekacc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Console;
import host.Host;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ComputerJobsTest {
    private Console c;

    /** A public frequency F (10 stone, 5 dirt) on a wall dashboard at 0 64 0, and advanced computer 1 beside it. */
    @BeforeEach
    void world() {
        Host host = Host.get();
        host.fresh();
        c = new Console(host);
        for (String line : List.of("player Dev op", "frequency F public", "store F minecraft:stone 10", "store F minecraft:dirt 5",
                "dashboard 0 64 0 F", "computer 1 advanced 1 64 0")) c.exec(line);
    }

    private String lua(int id, String code) {
        return c.exec("lua " + id + " " + code);
    }

    /** Turtle 2 owned by Dev, fitted on the left with a QIO upgrade (linked to FREQ when given). */
    private void qioTurtle(String freq) {
        c.exec("turtle 2 advanced 5 64 5 north owner=Dev");
        if (freq != null) c.exec("hold Dev main mekanism:portable_qio_dashboard freq=" + freq);
        c.exec("equip 2 left lorvivio_mekacc:qio_dashboard" + (freq != null ? " from=Dev" : ""));
    }

    @Test
    void job7WallDashboardPeripheral() {
        lua(1, "d = peripheral.find('qio_dashboard')");
        assertEquals("true\tF\t10\n", lua(1, "d.isLinked(), d.getFrequencyName(), d.getItemCount('minecraft:stone')"));
        assertEquals("15\t16000\t2\t128\n", lua(1, "d.getCapacity().usedCount, d.getCapacity().totalCount, d.getCapacity().usedTypes, d.getCapacity().totalTypes"));
        assertEquals("2\t1\tminecraft:dirt\t5\t1\tminecraft:stone\n", lua(1, "local a, b, z = d.listItems(), d.listItems(1, 1), d.listItems(-5, 0) "
                + "return #a, #b, b[1].name, b[1].count, #z, z[1].name"));
        assertEquals("1\teast\t1,64,0\t1\n", lua(1, "local t = d.listAdjacentComputers() return #t, t[1].side, t[1].pos, t[1].id"));
        assertEquals("1\t1\tServer Computer #1\tserver_computer\ttrue\n", lua(1, "local t = d.listComputers() return #t, t[1].id, t[1].label, t[1].type, t[1].loaded"));

        c.exec("dashboard 0 70 0");
        c.exec("computer 3 advanced 1 70 0");
        assertEquals("false\tNone\t1\n", lua(3, "local u = peripheral.find('qio_dashboard') return u.isLinked(), u.getFrequencyName(), #u.listAdjacentComputers()"));
        for (String call : List.of("getItemCount(\"minecraft:stone\")", "getCapacity()", "listItems()", "listItems(0, 5)", "listComputers()")) {
            assertEquals("error: Wall QIO Dashboard is not linked to a frequency — set it in the Mekanism GUI first\n", lua(3, "peripheral.find('qio_dashboard')." + call));
        }
    }

    @Test
    void job10PaxelTurtleDigs() {
        c.exec("turtle 2 advanced 5 64 5 north");
        c.exec("equip 2 right lorvivio_mekacc:diamond_paxel");
        c.exec("block 5 64 4 minecraft:stone");
        assertEquals("true\n", lua(2, "turtle.dig()"));
        assertTrue(c.exec("inv 2").startsWith("slot 1: minecraft:stone\nright: lorvivio_mekacc:diamond_paxel\n"));
        assertEquals("false\tNothing to dig\n", lua(2, "turtle.dig()"));
        c.exec("block 5 64 4 minecraft:bedrock");
        assertEquals("false\tNothing to dig\n", lua(2, "turtle.dig()"));
        c.exec("block 5 65 5 minecraft:dirt");
        assertEquals("false\tNo target\n", lua(2, "turtle.attackUp()"));
    }

    @Test
    void job11QioLinkOnTurtlePocketWallAndBareComputer() {
        c.exec("frequency G public");
        qioTurtle(null);
        assertEquals("true\tturtle:left\tfalse\tNone\ttrue\n", lua(2, "qio.isAvailable(), qio.source(), qio.isLinked(), qio.getFrequencyName(), qio.debug().turtle"));
        assertEquals("G\tG\n", lua(2, "qio.setFrequency('G', true), qio.getFrequencyName()"));
        c.exec("dashboard 5 64 4 F");
        assertEquals("F\n", lua(2, "qio.linkAdjacent()"));
        assertEquals("5\t64\tminecraft:overworld\n", lua(2, "qio.getPosition().x, qio.getPosition().y, qio.getPosition().dimension"));

        c.exec("hold Dev off mekanism:portable_qio_dashboard freq=F");
        c.exec("pocket 4 Dev lorvivio_mekacc:qio_dashboard");
        assertEquals("true\tpocket\ttrue\tF\n", lua(4, "qio.isAvailable(), qio.source(), qio.isLinked(), qio.getFrequencyName()"));
        assertEquals("G\tG\n", lua(4, "qio.setFrequency('G', true), peripheral.wrap('back').getFrequencyName()"));
        assertEquals("error: linkAdjacent only works on a turtle with the QIO upgrade\n", lua(4, "qio.linkAdjacent()"));

        assertEquals("true\twall\ttrue\tF\ttrue\t1,64,0\n", lua(1, "qio.isAvailable(), qio.source(), qio.isLinked(), qio.getFrequencyName(), qio.debug().wall, qio.debug().pos"));
        assertEquals("error: setFrequency requires a turtle or pocket with the QIO upgrade (wall dashboards are set in Mekanism GUI)\n", lua(1, "qio.setFrequency('G')"));
        assertTrue(lua(1, "qio.help()").startsWith("qio.refuel  listItems  listComputers"));

        c.exec("computer 5 normal 20 64 20");
        assertEquals("false\tfalse\tNone\n", lua(5, "qio.isAvailable(), qio.isLinked(), qio.getFrequencyName()"));
        assertEquals("error: No QIO available — equip a Portable QIO Dashboard upgrade (turtle/pocket), or place a wall QIO Dashboard next to this computer\n", lua(5, "qio.source()"));
        assertEquals("error: No QIO available — equip Portable QIO Dashboard upgrade or place a wall QIO Dashboard next to this computer. Run: qio debug\n", lua(5, "qio.getCapacity()"));
    }

    @Test
    void job12QioStorage() {
        assertEquals("10\t0\n", lua(1, "qio.getItemCount('minecraft:stone'), qio.getItemCount('minecraft:coal')"));
        assertEquals("15\t16000\t2\t128\n", lua(1, "qio.getCapacity().usedCount, qio.getCapacity().totalCount, qio.getCapacity().usedTypes, qio.getCapacity().totalTypes"));
        assertEquals("2\tminecraft:stone\t10\t1\tminecraft:dirt\t0\n", lua(1, "local a, b = qio.listItems(), qio.listItems(1, 1) return #a, a[1].name, a[1].count, #b, b[1].name, #qio.listItems(2, 5)"));
        c.exec("config maxListedItemsPerCall 16");
        for (String item : "oak_log oak_planks bedrock chest stick coal diamond bucket water_bucket milk_bucket".split(" ")) c.exec("store F minecraft:" + item + " 1");
        for (String item : "computer_normal computer_advanced computer_command turtle_normal turtle_advanced".split(" ")) c.exec("store F computercraft:" + item + " 1");
        assertEquals("17\t16\t16\t1\n", lua(1, "qio.getCapacity().usedTypes, #qio.listItems(), #qio.listItems(0, 500), #qio.listItems(16, 16)"));
    }

    @Test
    void qioStorageRefusals() {
        assertEquals("error: Unknown item: minecraft:air\n", lua(1, "qio.getItemCount('minecraft:air')"));
        assertEquals("error: Invalid item id: Bad Id!\n", lua(1, "qio.getItemCount('Bad Id!')"));
        c.exec("dashboard 0 70 0");
        c.exec("computer 3 advanced 1 70 0");
        assertEquals("true\tfalse\twall\n", lua(3, "qio.isAvailable(), qio.isLinked(), qio.source()"));
        assertEquals("error: QIO not linked — qio.setFrequency(\"name\") on a turtle, or set the wall dashboard frequency in Mekanism GUI\n", lua(3, "qio.listItems()"));
    }

    /**
     * Fault: qio answers from the frequency it first cached for this computer's position or id: a new link on the
     * turtle or on the wall dashboard is not seen, and a bare computer placed where a linked turtle stood gets its storage.
     */
    @Test
    void qioAnswersFromThisComputersOwnLink() {
        c.exec("frequency G public");
        c.exec("store G minecraft:coal 3");
        qioTurtle("F");
        lua(2, "qio.getFrequencyName()");
        String turtle = lua(2, "qio.setFrequency('G', true), qio.getFrequencyName(), qio.getItemCount('minecraft:coal')");
        lua(1, "qio.getFrequencyName()");
        c.exec("dashboard 0 64 0 G");
        String wall = lua(1, "qio.getFrequencyName()");
        assertEquals(List.of("G\tG\t3\n", "G\n"), List.of(turtle, wall));
    }

    @Test
    void job21Mekacc() {
        assertEquals("true\ttrue\tfalse\ttrue\tfalse\tfalse\tfalse\trom/programs/mekanism\t64\n",
                lua(1, "mekacc.isMounted(), mekacc.modulesOk(), mekacc.hasPaxel(), mekacc.hasMod('mekanism'), mekacc.hasMod('nope'), "
                        + "mekacc.hasMekExtras(), mekacc.hasNaquadah(), mekacc.programPath(), mekacc.minFuelBuffer()"));
        assertTrue(c.exec("run 1 qio debug").contains("  wall = true\n"));
        assertTrue(c.exec("run 1 pairingcode").matches("Pairing code: [0-9A-Z]{4}-[0-9A-Z]{4}\n"));
        assertEquals("10\n", lua(1, "require('mekacc.storage').count('minecraft:stone')"));
        assertEquals("true\tfalse\tfalse\n", lua(1, "mekacc.itemExists('minecraft:stone'), mekacc.itemExists('minecraft:nope'), mekacc.itemExists('Bad Id')"));
        assertTrue(lua(1, "mekacc.help()").endsWith("| hasPaxel | isMounted()=true modulesOk()=true\n"));
        assertEquals("error: getPosition requires a turtle\n", lua(1, "mekacc.getPosition()"));
        assertEquals("error: getFacing requires a turtle\n", lua(1, "mekacc.getFacing()"));

        c.exec("turtle 2 normal 5 64 5 east");
        c.exec("equip 2 left lorvivio_mekacc:diamond_paxel");
        assertEquals("true\t5\t64\t5\tminecraft:overworld\teast\n", lua(2, "local p = mekacc.getPosition() return mekacc.hasPaxel(), p.x, p.y, p.z, p.dimension, mekacc.getFacing()"));
        assertEquals("east\n", lua(2, "require('mekacc.coord').facing()"));
    }

    @Test
    void qioProgramRefusals() {
        assertEquals("Error: No player viewing this terminal\n", c.exec("run 1 qio back"));
        assertEquals("Unknown qio function: nope\n", c.exec("run 1 qio nope"));
        assertTrue(c.exec("run 1 qio").startsWith("qio.refuel  listItems"));
    }
}
