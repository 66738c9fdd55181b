/*
 * Registers this mod's three network payloads under the "lorvivio_mekacc" namespace during the
 * mod-bus payload registration event. Two travel from client to server (open a terminal, request
 * terminal status) and one from server to client (terminal status), each tied to its type, stream
 * codec and static handler.
 */
package za.co.lorvivio.lorvivio_mekacc.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import za.co.lorvivio.lorvivio_mekacc.network.payload.OpenTerminalC2S;
import za.co.lorvivio.lorvivio_mekacc.network.payload.RequestTerminalStatusC2S;
import za.co.lorvivio.lorvivio_mekacc.network.payload.TerminalStatusS2C;

@EventBusSubscriber(modid = "lorvivio_mekacc", bus = EventBusSubscriber.Bus.MOD)
public final class ModNetwork {

    private ModNetwork() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must agree on the version string "1" for these payloads to be
        // accepted.
        PayloadRegistrar reg = event.registrar("lorvivio_mekacc").versioned("1");

        reg.playToServer(
                OpenTerminalC2S.TYPE,
                OpenTerminalC2S.STREAM_CODEC,
                (payload, context) -> OpenTerminalC2S.handle(payload, context)
        );

        reg.playToServer(
                RequestTerminalStatusC2S.TYPE,
                RequestTerminalStatusC2S.STREAM_CODEC,
                (payload, context) -> RequestTerminalStatusC2S.handle(payload, context)
        );

        // Status replies travel in the opposite direction from the two requests above.
        reg.playToClient(
                TerminalStatusS2C.TYPE,
                TerminalStatusS2C.STREAM_CODEC,
                (payload, context) -> TerminalStatusS2C.handle(payload, context)
        );
    }
}
