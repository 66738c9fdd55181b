// Jobs 6, 8, 9, 13, 22: linking a turtle by shift-click, the turtle and pocket QIO peripherals, qio and mekacc on a turtle.
package za.co.lorvivio.lorvivio_mekacc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Console;
import host.Host;
import java.util.List;
import mekanism.common.lib.frequency.FrequencyType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Turtle 2 at 5 64 5 faces north, so "front" is 5 64 4 and its left and right are west and east;
 * most calls are Lua run on that turtle.
 */
class TurtleJobsTest {
    /**
     * The line "inv" prints for a left upgrade linked to F; inventory checks use startsWith
     * against it.
     */
    private static final String LEFT_ON_F = "left: mekanism:portable_qio_dashboard mekanism:qio_frequency=F\n";
    /**
     * Recreated per test over the reset Host.
     */
    private Console c;

    /** Operator Dev, a public frequency F (10 stone, 10 oak planks), and advanced turtle 2 owned by Dev at 5 64 5 facing north. */
    @BeforeEach
    void world() {
        Host host = Host.get();
        host.fresh();
        c = new Console(host);
        // The 10 stone and 10 planks on F are the counts the capacity and export checks below
        // start from.
        for (String line : List.of("player Dev op", "frequency F public", "store F minecraft:stone 10", "store F minecraft:oak_planks 10",
                "turtle 2 advanced 5 64 5 north owner=Dev")) c.exec(line);
    }

    private String lua(int id, String code) {
        // Every output line starting "[main] " is dropped, leaving only returned values or the
        // error line.
        return c.exec("lua " + id + " " + code).replaceAll("(?m)^\\[main\\] .*\n", "");
    }

    /** Fits turtle 2's left side with a QIO upgrade made from a dashboard on F. */
    private void qioTurtle() {
        // The dashboard goes into Dev's main hand first, because equip ... from=Dev takes it from
        // there, carrying its frequency F into the upgrade.
        c.exec("hold Dev main mekanism:portable_qio_dashboard freq=F");
        c.exec("equip 2 left lorvivio_mekacc:qio_dashboard from=Dev");
    }

    @Test
    void job6ShiftClickWithALinkedDashboardLinksEveryQioSide() {
        c.exec("equip 2 left lorvivio_mekacc:qio_dashboard");
        c.exec("equip 2 right lorvivio_mekacc:qio_dashboard");
        c.exec("hold Dev main mekanism:portable_qio_dashboard flash freq=F");
        // A plain click is not intercepted; only a shift-click with a linked dashboard is.
        assertEquals("not cancelled\n", c.exec("click Dev 5 64 5"));
        assertEquals("cancelled: SUCCESS\nmessage: Turtle QIO upgrade linked to the dashboard's frequency.\n", c.exec("click Dev 5 64 5 shift"));
        String withFlash = " mekanism:qio_frequency=F lorvivio_mekacc:has_flash_drive=true\n";
        // Both unlinked sides take F and also the flash-drive flag from the held dashboard.
        assertTrue(c.exec("inv 2").startsWith("left: mekanism:portable_qio_dashboard" + withFlash + "right: mekanism:portable_qio_dashboard" + withFlash));
        assertEquals("F\tF\n", lua(2, "peripheral.wrap('left').getFrequencyName(), peripheral.wrap('right').getFrequencyName()"));
    }

    @Test
    void shiftClickLeavesOtherItemsTurtlesAndUnlinkedDashboardsAlone() {
        c.exec("equip 2 left lorvivio_mekacc:qio_dashboard");
        c.exec("turtle 3 advanced 7 64 5 north owner=Dev");
        c.exec("hold Dev main mekanism:portable_qio_dashboard freq=F");
        // Turtle 3 has no QIO upgrade, so even a linked dashboard passes through; an unlinked
        // dashboard and plain stone pass through on turtle 2 too.
        assertEquals("not cancelled\n", c.exec("click Dev 7 64 5 shift"));
        c.exec("hold Dev main mekanism:portable_qio_dashboard");
        assertEquals("not cancelled\n", c.exec("click Dev 5 64 5 shift"));
        c.exec("hold Dev main minecraft:stone");
        assertEquals("not cancelled\n", c.exec("click Dev 5 64 5 shift"));
        // The left side is still unlinked after the three refused clicks.
        assertTrue(c.exec("inv 2").startsWith("left: mekanism:portable_qio_dashboard\n"));
    }

    @Test
    void job8TurtleQioPeripheral() {
        // No chunks are forced until a linked upgrade is fitted and a tick has run; the turtle at
        // 5 64 5 lies in chunk 0 0, since 5 divided by 16 rounds down to 0.
        assertEquals("", c.exec("forced"));
        qioTurtle();
        c.exec("tick");
        assertTrue(c.exec("forced").contains("minecraft:overworld 0 0\n"));
        // d is a Lua global, so later calls on computer 2 reuse it. The side reports workbench as
        // well as qio_dashboard, and the local id is the turtle's own id 2.
        assertEquals("qio_dashboard,workbench\ttrue\tF\t2\n", lua(2, "d = peripheral.wrap('left') return table.concat({peripheral.getType('left')}, ','), d.isLinked(), d.getFrequencyName(), d.getLocalId()"));
        assertEquals("Mine\tMine\tF\tF\n", lua(2, "d.setFrequency('Mine'), d.getFrequencyName(), d.setFrequency('F', true), d.getFrequencyName()"));
        // usedCount 20 is 10 stone plus 10 planks across 2 types.
        assertEquals("10\t20\t16000\t2\t128\n", lua(2, "local c = d.getCapacity() return d.getItemCount('minecraft:stone'), c.usedCount, c.totalCount, c.usedTypes, c.totalTypes"));
        // listItems(1, 1) starts past the first entry, so its only item is the planks rather than
        // the stone.
        assertEquals("2\tminecraft:stone\t10\tminecraft:oak_planks\n", lua(2, "local a, b = d.listItems(), d.listItems(1, 1) return #a, a[1].name, a[1].count, b[1].name"));

        c.exec("slot 2 1 minecraft:dirt 5");
        // Trace: 2 then the remaining 3 dirt go into the QIO; 3 stone go to slot 4, and the second
        // export of 2 also lands there, giving stone x5 with slot 1 now empty.
        assertEquals("2\t3\t3\t2\n", lua(2, "d.importFromTurtle(1, 2), d.importFromTurtle(1), d.exportToTurtle('minecraft:stone', 3, 4), d.exportToTurtle('minecraft:stone', 2)"));
        assertTrue(c.exec("inv 2").startsWith("slot 4: minecraft:stone x5\n" + LEFT_ON_F));
        c.exec("recipe minecraft:stick 4 minecraft:oak_planks minecraft:oak_planks");
        // Slots 1 and 5 are stacked vertically in the turtle grid, matching the two-plank stick
        // recipe.
        assertEquals("true\n", lua(2, "d.craftShaped({[1] = 'minecraft:oak_planks', [5] = 'minecraft:oak_planks'})"));
        c.exec("slot 2 2 minecraft:oak_planks 2");
        c.exec("slot 2 6 minecraft:oak_planks 2");
        // Clears the 4 sticks from the previous craft so the workbench result lands in slot 1.
        c.exec("slot 2 1 minecraft:air 0");
        assertEquals("true\n", lua(2, "peripheral.find('workbench').craft(2)"));
        // craft(2) runs two rounds of 4, giving 8 sticks.
        assertTrue(c.exec("inv 2").startsWith("slot 1: minecraft:stick x8\n" + LEFT_ON_F));

        assertEquals("1\t2\tTurtle #2\tturtle\ttrue\n", lua(2, "local t = d.listComputers() return #t, t[1].id, t[1].label, t[1].type, t[1].loaded"));
        // An unknown computer id returns an empty value, and the new label shows in listComputers
        // too.
        assertEquals("Miner\t\tMiner\n", lua(2, "d.setComputerLabel(2, 'Miner') return d.getComputerLabel(2), d.getComputerLabel(9), d.listComputers()[1].label"));
        c.exec("frequency G public");
        // The G dashboard at 5 64 4 is directly in front of the north-facing turtle, so
        // linkAdjacent finds it.
        c.exec("dashboard 5 64 4 G");
        assertEquals("G\tG\n", lua(2, "d.linkAdjacent(), d.getFrequencyName()"));
    }

    @Test
    void turtlePeripheralRefusals() {
        c.exec("equip 2 left lorvivio_mekacc:qio_dashboard");
        lua(2, "d = peripheral.wrap('left')");
        String unlinked = "error: QIO Dashboard not linked — use setFrequency(name) or linkAdjacent() or equip a pre-linked Portable QIO Dashboard\n";
        for (String call : List.of("getItemCount('minecraft:stone')", "importFromTurtle(1)", "listComputers()")) assertEquals(unlinked, lua(2, "d." + call));
        String noDashboard = "error: No adjacent QIO Dashboard with a frequency found\n";
        assertEquals(noDashboard, lua(2, "d.linkAdjacent()"));
        // The name is trimmed before the check, so a single space counts as empty.
        assertEquals("error: Frequency name cannot be empty\n", lua(2, "d.setFrequency(' ')"));
        // Dev's private frequency is refused to Bob's turtle beside its dashboard; a turtle with no owner cannot link by name.
        for (String line : List.of("player Bob", "frequency D owner=Dev", "dashboard 5 64 4 D", "turtle 3 advanced 5 64 3 north owner=Bob",
                "equip 3 left lorvivio_mekacc:qio_dashboard", "turtle 4 advanced 9 64 9 north", "equip 4 left lorvivio_mekacc:qio_dashboard")) c.exec(line);
        // The two outputs are concatenated: Bob's turtle 3 at 5 64 3 also touches the D dashboard
        // but is refused, while Dev's turtle 2 links to D.
        assertEquals(noDashboard + "D\n", lua(3, "peripheral.wrap('left').linkAdjacent()") + lua(2, "d.linkAdjacent()"));
        assertEquals("error: Turtle has no owner — cannot create a private frequency\n", lua(4, "peripheral.wrap('left').setFrequency('F', true)"));

        assertEquals("F\n", lua(2, "d.setFrequency('F', true)"));
        // 65 exceeds the allowed craft limit.
        assertEquals("error: Craft limit out of range (65)\n", lua(2, "d.craft(65)"));
        // false at slot 1 and the non-numeric key x both leave no usable entry, so the layout
        // counts as empty.
        assertEquals("error: craftShaped layout is empty\n", lua(2, "d.craftShaped({[1] = false, x = 'minecraft:stone'})"));
        assertEquals("error: Label cannot be empty\n", lua(2, "d.setComputerLabel(2, ' ')"));
    }

    @Test
    void job9PocketQioPeripheralKeepsItsLinkInTheUpgrade() {
        c.exec("pocket 4 Dev lorvivio_mekacc:qio_dashboard");
        // Pocket 4 exposes the upgrade on its back side; it starts unlinked, so the name reads
        // None.
        assertEquals("qio_dashboard\tfalse\tNone\n", lua(4, "p = peripheral.wrap('back') return peripheral.getType('back'), p.isLinked(), p.getFrequencyName()"));
        assertEquals("Mine\tMine\n", lua(4, "p.setFrequency('Mine'), p.getFrequencyName()"));
        assertEquals("F\ttrue\tF\t10\n", lua(4, "p.setFrequency('F', true), p.isLinked(), p.getFrequencyName(), p.getItemCount('minecraft:stone')"));
        assertEquals("20\t16000\t2\tminecraft:oak_planks\n", lua(4, "p.getCapacity().usedCount, p.getCapacity().totalCount, #p.listItems(), p.listItems(1, 5)[1].name"));
        // The unequipped item carries frequency F, so the pocket's link was stored on the upgrade
        // item itself.
        assertEquals("pocket 4 unequipped: mekanism:portable_qio_dashboard mekanism:qio_frequency=F\n", c.exec("unequip 4"));
    }

    @Test
    void pocketRefusals() {
        c.exec("pocket 4 Dev lorvivio_mekacc:qio_dashboard");
        String unlinked = "error: Pocket QIO not linked — use setFrequency(name) or equip a pre-linked Portable QIO Dashboard\n";
        for (String call : List.of("getItemCount('minecraft:stone')", "listItems()")) assertEquals(unlinked, lua(4, "peripheral.wrap('back')." + call));
        // Dropping the pocket leaves it with no owner, which blocks the private setFrequency call.
        c.exec("drop 4");
        assertEquals("error: Pocket has no owner — cannot create a private frequency\n", lua(4, "peripheral.wrap('back').setFrequency('F', true)"));
    }

    @Test
    void job13QioOnATurtle() {
        // These four fuel items join the stone and planks on F before the upgrade is fitted.
        for (String line : List.of("store F minecraft:coal 3", "store F minecraft:stick 5", "store F minecraft:coal_block 1", "store F minecraft:lava_bucket 1")) c.exec(line);
        qioTurtle();
        assertEquals("0\t100000\n", lua(2, "qio.getFuelLevel(), qio.getFuelLimit()"));
        // Blocks first, then the configured order: coal block 800, lava 1000, coal 80; the lava leaves its bucket.
        assertEquals("1880\t3\t1880\t100000\t0\n", lua(2, "local r = qio.refuel(3) return r.fuelAdded, r.itemsUsed, r.fuelLevel, r.fuelLimit, r.fuelBefore"));
        assertTrue(c.exec("inv 2").startsWith("slot 1: minecraft:bucket\n" + LEFT_ON_F + "selected 1, fuel 1880,"));
        c.exec("config preferredFuelItems minecraft:stick");
        // One stick adds 5, giving 1880 + 5 = 1885, and the stored sticks fall from 5 to 4.
        assertEquals("5\t1885\t4\n", lua(2, "local r = qio.refuel(1) return r.fuelAdded, qio.getFuelLevel(), qio.getItemCount('minecraft:stick')"));

        // The bucket goes back into the QIO, 2 coal go to slot 3, and 2 stone are exported.
        assertEquals("1\t2\t2\t1\n", lua(2, "qio.importFromTurtle(1, 1), qio.exportToTurtle('minecraft:coal', 2, 3), qio.exportToTurtle('minecraft:stone', 2), qio.getItemCount('minecraft:bucket')"));
        c.exec("recipe minecraft:stick 4 minecraft:oak_planks minecraft:oak_planks");
        assertEquals("true\n", lua(2, "qio.craftShaped({[2] = 'minecraft:oak_planks', [6] = 'minecraft:oak_planks'})"));
        assertTrue(c.exec("inv 2").startsWith("slot 1: minecraft:stick x4\n" + LEFT_ON_F));
        // Coal (3 − 1 burned = 2) and stone (10) are back at their stored counts, while the planks
        // fell by the 2 used, showing the exported items returned to the QIO.
        assertEquals("2\t10\t8\n", lua(2, "qio.getItemCount('minecraft:coal'), qio.getItemCount('minecraft:stone'), qio.getItemCount('minecraft:oak_planks')"));
        c.exec("slot 2 1 minecraft:oak_planks 1");
        c.exec("slot 2 5 minecraft:oak_planks 1");
        assertEquals("true\n", lua(2, "qio.craft()"));

        c.exec("turtle-fuel off");
        // With turtle fuel off, refuel uses nothing, fuelBefore is nil and both levels read
        // "unlimited".
        assertEquals("0\t0\tunlimited\tunlimited\tnil\tunlimited\tunlimited\n",
                lua(2, "local r = qio.refuel(1) return r.fuelAdded, r.itemsUsed, r.fuelLevel, r.fuelLimit, r.fuelBefore, qio.getFuelLevel(), qio.getFuelLimit()"));
    }

    @Test
    void craftShapedPutsEverythingBackWhenItCannotCraft() {
        qioTurtle();
        // The dirt in slot 16 ends up stored on F, as the final stored listing shows.
        c.exec("slot 2 16 minecraft:dirt 1");
        assertEquals("error: Could not place minecraft:diamond into slot 2 (missing from QIO or slot blocked)\n",
                lua(2, "qio.craftShaped({[1] = 'minecraft:stone', [2] = 'minecraft:diamond'})"));
        // Slot 4 lies outside the grid, so naming it is refused with the non-craft slot error; 17
        // is past the inventory.
        assertEquals("error: Non-craft slot 4 is not empty before craft\n", lua(2, "qio.craftShaped({[1] = 'minecraft:stone', [4] = 'minecraft:stone'})"));
        assertEquals("error: Invalid craft slot: 17\n", lua(2, "qio.craftShaped({[1] = 'minecraft:stone', [17] = 'minecraft:stone'})"));
        // A lone stone matches no recipe, so the call returns false rather than raising an error.
        assertEquals("false\n", lua(2, "qio.craftShaped({[1] = 'minecraft:stone'})"));
        assertTrue(c.exec("inv 2").startsWith(LEFT_ON_F));
        // After the refusals the turtle holds only its upgrade and F holds everything again, now
        // including the dirt.
        assertEquals("minecraft:stone 10\nminecraft:oak_planks 10\nminecraft:dirt 1\ntotal 21 of 16000\n", c.exec("stored F"));

        c.exec("computer 1 advanced 0 64 0");
        c.exec("turtle 3 advanced 8 64 8 north owner=Dev");
        // The plain computer 1 and turtle 3 with no QIO upgrade get the same refusal.
        for (int id : new int[] {1, 3}) {
            assertEquals("error: importFromTurtle requires a turtle\n", lua(id, "qio.importFromTurtle(1)"));
            assertEquals("error: getFuelLevel requires a turtle\n", lua(id, "qio.getFuelLevel()"));
        }
    }

    @Test
    void job22MekaccChestsBladesAndCrafting() {
        String[] chests = {"5 64 4 minecraft:stone 70", "5 64 6 minecraft:stone 2", "4 64 5 minecraft:stone 3", "6 64 5 minecraft:stone 4",
                "5 65 5 minecraft:stone 5", "5 63 5 minecraft:stone 6"};
        for (String chest : chests) c.exec("chest " + chest);
        // Trace: front is 5 64 4 (70) and back is 5 64 6 (2); left and right are west and east;
        // the compass names map north=front, south=back, west=left, east=right for this
        // north-facing turtle.
        assertEquals("70 2 3 4 5 6 70 2 3 4\n", lua(2, "local n = {} for _, s in ipairs({'front', 'back', 'left', 'right', 'top', 'bottom', 'north', 'south', "
                + "'west', 'east'}) do n[#n + 1] = mekacc.chestCount(s, 'minecraft:stone') end return table.concat(n, ' ')"));
        // The 66 exported stone split 64 + 2 across slots 1 and 2. Ten are then imported back from
        // slot 1 into front, giving 70 − 66 + 10 = 14. The 2 from back went to slot 8 and 'up'
        // moves them to the top chest, giving 5 + 2 = 7.
        assertEquals("66\t2\t10\t2\t14\t7\n", lua(2, "mekacc.chestExport('front', 'minecraft:stone', 66), mekacc.chestExport('back', 'minecraft:stone', 2, 8), "
                + "mekacc.chestImport('front', 1, 10), mekacc.chestImport('up', 8), mekacc.chestCount('front', 'minecraft:stone'), mekacc.chestCount('top', 'minecraft:stone')"));
        assertTrue(c.exec("inv 2").startsWith("slot 1: minecraft:stone x54\nslot 2: minecraft:stone x2\nselected"));

        c.exec("plant turbine 20 64 20");
        c.exec("rotor 5 66 5 of=20,64,20");
        c.exec("slot 2 4 mekanismgenerators:turbine_blade 3");
        // The rotor at 5 66 5 belongs to the turbine at 20 64 20. Two installs succeed and the
        // third returns 0; an empty slot 1 and a position with no rotor also return 0.
        assertEquals("1\t1\t0\t0\t0\n", lua(2, "mekacc.installTurbineBlade(5, 66, 5, 4), mekacc.installTurbineBlade(5, 66, 5, 4), "
                + "mekacc.installTurbineBlade(5, 66, 5, 4), mekacc.installTurbineBlade(5, 66, 5, 1), mekacc.installTurbineBlade(9, 9, 9, 4)"));
        assertTrue(c.exec("inv 2").contains("slot 4: mekanismgenerators:turbine_blade\n"));

        // The recipe's two rows put water and milk in slots 1 and 2 and stone in slot 5; the
        // buckets remain as containers.
        c.exec("recipe minecraft:diamond 1 minecraft:water_bucket,minecraft:milk_bucket minecraft:stone,_");
        c.exec("slot 2 1 minecraft:water_bucket 1");
        c.exec("slot 2 2 minecraft:milk_bucket 1");
        // Clears the leftover blade from slot 4, which would otherwise sit in the grid.
        c.exec("slot 2 4 minecraft:air 0");
        c.exec("slot 2 5 minecraft:stone 1");
        assertEquals("1\n", lua(2, "mekacc.craftExact('minecraft:diamond')"));
        assertTrue(c.exec("inv 2").startsWith("slot 1: minecraft:bucket\nslot 2: minecraft:bucket\nslot 3: minecraft:diamond\nselected"));
    }

    @Test
    void mekaccTurtleRefusals() {
        c.exec("chest 5 64 4 minecraft:stone 5");
        assertEquals("error: Unknown side: sideways\n", lua(2, "mekacc.chestCount('sideways', 'minecraft:stone')"));
        assertEquals("error: side is required (front/back/left/right/top/bottom)\n", lua(2, "mekacc.chestImport('', 1)"));
        // There is no chest behind, and slot 1 is empty, so both calls yield 0 instead of an
        // error.
        assertEquals("0\t0\n", lua(2, "mekacc.chestCount('back', 'minecraft:stone'), mekacc.chestImport('front', 1)"));
        assertEquals("error: slot out of range (1-based turtle slot)\n", lua(2, "mekacc.installTurbineBlade(5, 66, 5, 17)"));
        assertEquals("error: unknown item: minecraft:nope\n", lua(2, "mekacc.craftExact('minecraft:nope')"));
        assertEquals("error: resultItemId required\n", lua(2, "mekacc.craftExact(' ')"));
        c.exec("slot 2 1 minecraft:stone 1");
        // A lone stone matches no recipe for a diamond, so the result is 0.
        assertEquals("0\n", lua(2, "mekacc.craftExact('minecraft:diamond', 3)"));
        c.exec("computer 1 advanced 0 64 0");
        assertEquals("error: craftExact requires a turtle\n", lua(1, "mekacc.craftExact('minecraft:diamond')"));
    }

    /** Fault: craftExact stashed each round's result into a free grid slot, so a limit above 1 stopped after one round. */
    @Test
    void craftExactRunsEveryRoundOfItsLimit() {
        for (String line : List.of("recipe minecraft:stick 4 minecraft:oak_planks minecraft:oak_planks", "slot 2 1 minecraft:oak_planks 3",
                "slot 2 5 minecraft:oak_planks 3")) c.exec(line);
        // Two rounds of 4 sticks use 2 of the 3 planks in each slot, leaving 1 in each slot and 8
        // sticks in slot 2.
        assertEquals("8\n", lua(2, "mekacc.craftExact('minecraft:stick', 2)"));
        assertTrue(c.exec("inv 2").startsWith("slot 1: minecraft:oak_planks\nslot 2: minecraft:stick x8\nslot 5: minecraft:oak_planks\n"));
    }

    /** Fault: exports from the QIO and from a chest merged named sticks into a stack of plain ones, dropping the name. */
    @Test
    void exportsKeepEachStacksComponents() {
        ItemStack rods = new ItemStack(Items.STICK, 4);
        rods.set(DataComponents.CUSTOM_NAME, Component.literal("Rod"));
        c.exec("store F minecraft:stick 3");
        // A copy is stored because rods itself is placed into the chest later.
        FrequencyType.QIO.getManagerWrapper().getPublicManager().getFrequency("F").addItem(rods.copy());
        qioTurtle();
        String split = "slot 1: minecraft:stick x3\nslot 2: minecraft:stick x2 minecraft:custom_name=\"Rod\"\n";
        // Export 5 returns 5 split into plain 3 and named 2; export into slot 1 returns 0 because
        // it already holds plain sticks; 2 named sticks remain.
        assertEquals("5\t0\t2\n", lua(2, "qio.exportToTurtle('minecraft:stick', 5), qio.exportToTurtle('minecraft:stick', 2, 1), qio.getItemCount('minecraft:stick')"));
        assertTrue(c.exec("inv 2").startsWith(split), c.exec("inv 2"));

        // Turtle 3 faces north, so the chest at 9 64 8 is its front.
        for (String line : List.of("turtle 3 advanced 9 64 9 north", "chest 9 64 8 minecraft:stick 3")) c.exec(line);
        ((Container) Host.get().level(null).getBlockEntity(new BlockPos(9, 64, 8))).setItem(1, rods);
        assertEquals("5\t0\n", lua(3, "mekacc.chestExport('front', 'minecraft:stick', 5), mekacc.chestExport('front', 'minecraft:stick', 2, 1)"));
        assertTrue(c.exec("inv 3").startsWith(split), c.exec("inv 3"));
    }
}
