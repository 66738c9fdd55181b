/*
 * Uses the same wire layout as the open-terminal request, but answers instead of acting. The
 * handler computes a RemoteTerminalService.Status for the wall or portable mode and replies with a
 * TerminalStatusS2C that echoes the request's mode. The work is queued onto the main thread
 * because it reads the player's level and held items.
 */
package za.co.lorvivio.lorvivio_mekacc.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import za.co.lorvivio.lorvivio_mekacc.network.QIOComputerNetwork;
import za.co.lorvivio.lorvivio_mekacc.network.RemoteTerminalService;

/**
 * C2S — ask the server for the current status of the requested remote-terminal mode.
 *
 * <p>For the wall mode the handler first re-registers the dashboard's wired endpoint before it
 * answers.
 *
 * @see TerminalStatusS2C
 * @see RemoteTerminalService#statusWall
 * @see RemoteTerminalService#statusPortable
 */
public record RequestTerminalStatusC2S(byte mode, BlockPos pos, byte handOrdinal) implements CustomPacketPayload {

  public static final Type<RequestTerminalStatusC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorvivio_mekacc", "request_terminal_status"));
  /**
   * The field order mode, pos, handOrdinal defines the wire format and must match the writer and
   * reader.
   */
  public static final StreamCodec<ByteBuf, RequestTerminalStatusC2S> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BYTE, RequestTerminalStatusC2S::mode, BlockPos.STREAM_CODEC, RequestTerminalStatusC2S::pos, ByteBufCodecs.BYTE, RequestTerminalStatusC2S::handOrdinal, RequestTerminalStatusC2S::new);

  public static RequestTerminalStatusC2S wall(BlockPos dashboardPos) {
    return new RequestTerminalStatusC2S((byte) 0, dashboardPos, (byte) 0);
  }

  public static RequestTerminalStatusC2S portable(InteractionHand hand) {
    InteractionHand h = hand != null ? hand : InteractionHand.MAIN_HAND;
    return new RequestTerminalStatusC2S((byte) 1, BlockPos.ZERO, (byte) h.ordinal());
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static void handle(RequestTerminalStatusC2S msg, IPayloadContext ctx) {
    ctx.enqueueWork(() -> {
      // A context whose player is not a ServerPlayer gets no reply at all.
      if (ctx.player() instanceof ServerPlayer player) {
        RemoteTerminalService.Status st;
        if (msg.mode == 0) {
          if (player.level() instanceof ServerLevel level) {
            // Registration runs before the status query, so the answer reflects any endpoint this
            // call just registered.
            QIOComputerNetwork.tryRegisterEthernet(level, msg.pos);
            st = RemoteTerminalService.statusWall(level, msg.pos);
          } else {
            // A player outside a ServerLevel still gets a reply, marked unavailable with the
            // no-adjacent reason key.
            st = RemoteTerminalService.Status.no("tooltip.lorvivio_mekacc.terminal.no_adjacent");
          }
        } else {
          // Only the exact off-hand ordinal selects the off hand, and any other byte falls back to
          // the main hand.
          InteractionHand hand = msg.handOrdinal == InteractionHand.OFF_HAND.ordinal() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
          st = RemoteTerminalService.statusPortable(player, hand);
        }
        // The reply echoes the raw mode byte, not a normalized one. A request with mode 2, for
        // example, is answered as portable but comes back tagged 2.
        PacketDistributor.sendToPlayer(player, new TerminalStatusS2C(msg.mode, st.available(), st.reasonKey()));
      }
    });
  }
}
