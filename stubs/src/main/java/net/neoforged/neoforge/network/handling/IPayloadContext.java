// Stand-in for NeoForge (net.neoforged.neoforge.network.handling): written from this mod's callers; not the real class.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The sending player on the server, the local player on the client. */
    Player player();
}
