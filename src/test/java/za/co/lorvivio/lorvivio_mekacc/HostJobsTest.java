package za.co.lorvivio.lorvivio_mekacc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity;
import host.Console;
import host.Host;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 1, 3, 4 and 5 run through the host console, each in a fresh world. */
class HostJobsTest {
    private static final String DRIVE = "lorvivio_mekacc:qio_computer_flash_drive";
    private static final String DASHBOARD = "mekanism:portable_qio_dashboard";
    private final Host host = Host.get();
    private final Console console = new Console(host);

    @BeforeEach
    void fresh() {
        host.fresh();
        run("player Alex");
    }

    private String run(String... lines) {
        return Stream.of(lines).map(console::exec).reduce("", String::concat);
    }

    @Test
    void modLoads() {
        assertTrue(host.bootLog.contains("Flash drive item registered as " + DRIVE), host.bootLog);
        run("block 0 64 0 computercraft:computer_advanced");
        var computer = ((AbstractComputerBlockEntity) host.level(null).getBlockEntity(new BlockPos(0, 64, 0))).createServerComputer();
        computer.turnOn();
        assertEquals("[qio, mekacc]", computer.getApis().stream().flatMap(api -> Stream.of(api.getNames())).toList().toString());
        String restart = run("restart");
        assertTrue(restart.contains("Paxel upgrade loaded: craftEmpty=false craftItem=lorvivio_mekacc:diamond_paxel suitable=true"), restart);
        assertTrue(restart.contains("UpgradeManager accepts diamond_paxel"), restart);
    }

    @Test
    void creativeTabs() {
        String items = "  " + DRIVE + "\n  lorvivio_mekacc:diamond_paxel\n";
        String turtles = """
                  computercraft:turtle_advanced computercraft:right_turtle_upgrade=lorvivio_mekacc:qio_dashboard minecraft:custom_name="Advanced QIO Turtle"
                  computercraft:turtle_advanced computercraft:left_turtle_upgrade=lorvivio_mekacc:diamond_paxel minecraft:custom_name="Advanced Paxel Turtle"
                  computercraft:turtle_advanced computercraft:left_turtle_upgrade=lorvivio_mekacc:diamond_paxel \
                computercraft:right_turtle_upgrade=lorvivio_mekacc:qio_dashboard minecraft:custom_name="Advanced QIO Paxel Turtle"
                """;
        String out = run("creative");
        assertTrue(out.contains("tab lorvivio_mekacc:main \"Lorvivio MekAcc\"\n" + items + turtles), out);
        assertTrue(out.contains("tab minecraft:ingredients \"ingredients\"\n" + items + "tab "), out);
        assertTrue(out.contains("tab minecraft:tools_and_utilities \"tools_and_utilities\"\n" + items + turtles + "tab "), out);
        assertTrue(out.contains("tab minecraft:redstone_blocks \"redstone_blocks\"\n" + items + turtles + "tab "), out);
        assertTrue(out.contains("tab minecraft:spawn_eggs \"spawn_eggs\"\ntab "), out);
    }

    @Test
    void flashDriveInstalls() {
        String out = run("hold Alex main " + DRIVE + " 2", "hold Alex off " + DASHBOARD, "use Alex");
        assertTrue(out.contains("result: CONSUME\nmessage: Flash drive installed: this dashboard can now open remote terminals.\n"
                + "main: " + DRIVE + "\noff: " + DASHBOARD + " lorvivio_mekacc:has_flash_drive=true lorvivio_mekacc:flash_drive_id="), out);
        assertTrue(host.level(null).playedSounds.stream().anyMatch(s -> s.startsWith("minecraft:block.anvil.use")), host.level(null).playedSounds.toString());
    }

    @Test
    void flashDriveRefusesAndKeepsTheDrive() {
        assertEquals("result: FAIL\nmessage: Hold the flash drive in your main hand.\nmain: empty\noff: " + DRIVE + "\n",
                run("hold Alex off " + DRIVE, "use Alex off").replaceAll("(?s).*hand\n(?=result)", ""));
        assertTrue(run("hold Alex main " + DRIVE, "hold Alex off minecraft:stone", "use Alex")
                .contains("result: FAIL\nmessage: Hold a Portable QIO Dashboard in your off hand.\nmain: " + DRIVE + "\n"));
        String already = run("hold Alex off " + DASHBOARD + " flash", "use Alex");
        assertTrue(already.contains("result: FAIL\nmessage: This dashboard already has a flash drive.\nmain: " + DRIVE + "\n"), already);
    }

    @Test
    void tooltips() {
        assertEquals("""
                Installs a QIO computer into a Portable QIO Dashboard.
                Main hand: this drive. Off hand: the dashboard. Then use.
                Consumed when installed.
                """, run("hold Alex main " + DRIVE, "tooltip Alex main").lines().skip(1).map(l -> l + "\n").reduce("", String::concat));
        assertTrue(run("hold Alex off " + DASHBOARD, "tooltip Alex off").endsWith("\nNo QIO computer flash drive\n"));
        assertTrue(run("hold Alex off " + DASHBOARD + " flash", "tooltip Alex off").endsWith("\nQIO computer flash drive installed\n"));
        assertTrue(run("hold Alex off lorvivio_mekacc:diamond_paxel", "tooltip Alex off").endsWith(" hand\n"));
    }
}
