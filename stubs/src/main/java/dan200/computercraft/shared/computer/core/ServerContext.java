// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.shared.computer.core;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.MinecraftServer;

public final class ServerContext {
    private static final Map<MinecraftServer, ServerContext> CONTEXTS = new WeakHashMap<>();

    private final ServerComputerRegistry registry = new ServerComputerRegistry();

    private ServerContext() {
    }

    /**
     * Creates one on first use; CC: Tweaked throws unless started for this server.
     */
    public static synchronized ServerContext get(MinecraftServer server) {
        return CONTEXTS.computeIfAbsent(server, s -> new ServerContext());
    }

    public static synchronized void close(MinecraftServer server) {
        ServerContext context = CONTEXTS.remove(server);
        if (context != null) context.registry.close();
    }

    public ServerComputerRegistry registry() {
        return registry;
    }
}
