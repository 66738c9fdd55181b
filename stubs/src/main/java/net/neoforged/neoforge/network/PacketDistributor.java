// Stand-in for NeoForge (net.neoforged.neoforge.network): written from this mod's callers; not the real class.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads between the host's in-process client and server: each payload is encoded with its
 * registered codec into a ByteBuf, decoded again and handed to the other side's handler.
 */
public final class PacketDistributor {
    /** Host hook: the server player of the connected client (null: no client connected, nothing is sent). */
    public static volatile ServerPlayer connectedPlayer;
    /** Host hook: where work enqueued by client-side handlers runs (default: at once). */
    public static volatile Executor clientExecutor = Runnable::run;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = connectedPlayer;
        if (player == null) {
            return;
        }
        Context ctx = new Context(player, player.server::execute);
        deliver(PayloadRegistrar.TO_SERVER, payload, ctx);
        for (CustomPacketPayload p : payloads) {
            deliver(PayloadRegistrar.TO_SERVER, p, ctx);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Only the connected client's player has a connection to receive it.
        if (player != connectedPlayer) {
            return;
        }
        Context ctx = new Context(Minecraft.getInstance().player, clientExecutor);
        deliver(PayloadRegistrar.TO_CLIENT, payload, ctx);
        for (CustomPacketPayload p : payloads) {
            deliver(PayloadRegistrar.TO_CLIENT, p, ctx);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>,
            PayloadRegistrar.Registration<?>> direction, T payload, IPayloadContext ctx) {
        var reg = (PayloadRegistrar.Registration<T>) direction.get(payload.type());
        if (reg == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type() + " in this direction");
        }
        ByteBuf buf = Unpooled.buffer();
        try {
            reg.codec().encode(buf, payload);
            T received = reg.codec().decode(buf);
            reg.handler().handle(received, ctx);
        } finally {
            buf.release();
        }
    }

    private record Context(Player player, Executor executor) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return CompletableFuture.runAsync(task, executor).whenComplete((v, t) -> {
                if (t != null) {
                    t.printStackTrace();
                }
            });
        }
    }
}
