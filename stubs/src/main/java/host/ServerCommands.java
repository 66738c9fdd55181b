// Host example: server console commands (tick, config, restart, creative tabs).
package host;

import dan200.computercraft.shared.turtle.core.TurtleBrain;
import net.minecraft.core.registries.BuiltInRegistries;

final class ServerCommands {
    static void register() {
        Console.register("tick", (h, a, out) -> {
            int n = a.length > 0 ? Integer.parseInt(a[0]) : 1;
            h.tick(n);
            out.println("ticked " + n + ", now at tick " + h.server().getTickCount());
        });
        Console.register("config", (h, a, out) -> {
            if (a.length > 0) h.config().set(a[0], a[1]);
            h.config().getValues().forEach((name, v) -> {
                if (a.length == 0 || name.equals(a[0])) out.println(name + " = " + v.get());
            });
        });
        Console.register("turtle-fuel", (h, a, out) -> {
            TurtleBrain.fuelNeeded = a[0].equals("on");
            out.println("turtles " + (TurtleBrain.fuelNeeded ? "need" : "do not need") + " fuel");
        });
        Console.register("restart", (h, a, out) -> {
            h.restart();
            out.println("restarted");
        });
        Console.register("creative", (h, a, out) -> h.tabs.forEach((id, items) -> {
            out.println("tab " + id + " \"" + BuiltInRegistries.CREATIVE_MODE_TAB.get(id).getDisplayName().getString() + "\"");
            items.forEach(s -> out.println("  " + Console.describe(s)));
        }));
    }
}
