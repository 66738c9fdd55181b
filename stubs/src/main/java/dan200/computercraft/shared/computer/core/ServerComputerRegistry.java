// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.core;

import java.util.ArrayList;
import java.util.List;

public class ServerComputerRegistry {
    private final List<ServerComputer> computers = new ArrayList<>();

    public Iterable<ServerComputer> getComputers() {
        return List.copyOf(computers);
    }

    public void add(ServerComputer computer) {
        if (!computers.contains(computer)) computers.add(computer);
    }

    public void remove(ServerComputer computer) {
        computers.remove(computer);
    }

    public void tick() {
        for (ServerComputer computer : List.copyOf(computers)) computer.tick();
    }

    public void close() {
        for (ServerComputer computer : List.copyOf(computers)) computer.shutdown();
        computers.clear();
    }
}
