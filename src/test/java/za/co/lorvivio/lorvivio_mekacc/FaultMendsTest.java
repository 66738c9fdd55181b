// The three mended faults: server-computer ids, the message bus clock, chunks left forced.
package za.co.lorvivio.lorvivio_mekacc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Console;
import host.Host;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FaultMendsTest {
    private Console c;

    /** Advanced computer 1 beside a wall dashboard on public frequency F, and QIO turtle 2 linked to F. */
    @BeforeEach
    void world() {
        Host host = Host.get();
        host.fresh();
        c = new Console(host);
        for (String line : List.of("player Dev op", "frequency F public", "store F minecraft:stone 1", "dashboard 0 64 0 F",
                "computer 1 advanced 1 64 0", "turtle 2 advanced 5 64 5 north owner=Dev",
                "hold Dev main mekanism:portable_qio_dashboard freq=F", "equip 2 left lorvivio_mekacc:qio_dashboard from=Dev")) c.exec(line);
    }

    private String lua(int id, String code) {
        return c.exec("lua " + id + " " + code);
    }

    @Test
    void serverComputerIsListedAndReachedByItsComputerCraftId() {
        assertEquals("1\n", lua(2, "for _, e in ipairs(qio.listComputers()) do if e.type == 'server_computer' then return e.id end end"));
        lua(2, "qio.send(1, 7, 'hello')");
        assertEquals("2\t7\thello\n", lua(1, "local m = qio.receive() return m.from, m.channel, m.payload"));
    }

    @Test
    void messagesCarryTheBusTickTheyWereSentOn() {
        lua(2, "qio.send(1, 1, 'a')");
        c.exec("tick 5");
        lua(2, "qio.send(1, 1, 'b')");
        assertEquals("5\n", lua(1, "local a, b = qio.receive(), qio.receive() return b.tick - a.tick"));
    }

    @Test
    void breakingAComputerReleasesItsChunks() {
        c.exec("config chunkLoadRadius 0");
        c.exec("dashboard 101 64 100 F");
        c.exec("computer 3 advanced 100 64 100");
        assertEquals(true, c.exec("forced").contains("minecraft:overworld 6 6\n"));
        c.exec("break 100 64 100");
        assertEquals(false, c.exec("forced").contains("minecraft:overworld 6 6\n"));
    }
}
