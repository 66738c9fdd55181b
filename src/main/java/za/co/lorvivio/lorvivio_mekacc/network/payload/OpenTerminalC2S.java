/*
 * Carries a one-byte mode, a block position and a one-byte hand index from client to server. The
 * two factories fill whichever field the mode does not use with a fixed value. The handler runs on
 * the server's main thread and dispatches to RemoteTerminalService by mode.
 */
package za.co.lorvivio.lorvivio_mekacc.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import za.co.lorvivio.lorvivio_mekacc.network.RemoteTerminalService;

/**
 * C2S — request to open the QIO remote terminal. Mode {@code 0} opens it for the Wall QIO Dashboard
 * at the given position; mode {@code 1} opens it for the portable terminal held in the given hand.
 *
 * @see RemoteTerminalService
 */
public record OpenTerminalC2S(byte mode, BlockPos pos, byte handOrdinal) implements CustomPacketPayload {

  public static final Type<OpenTerminalC2S> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorvivio_mekacc", "open_terminal"));
  /**
   * Fields are written and read in the order mode, pos, handOrdinal, so both sides must agree on
   * this order.
   */
  public static final StreamCodec<ByteBuf, OpenTerminalC2S> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BYTE, OpenTerminalC2S::mode, BlockPos.STREAM_CODEC, OpenTerminalC2S::pos, ByteBufCodecs.BYTE, OpenTerminalC2S::handOrdinal, OpenTerminalC2S::new);

  public static OpenTerminalC2S wall(BlockPos dashboardPos) {
    return new OpenTerminalC2S((byte) 0, dashboardPos, (byte) 0);
  }

  public static OpenTerminalC2S portable(InteractionHand hand) {
    InteractionHand h = hand != null ? hand : InteractionHand.MAIN_HAND;
    // A null hand falls back to the main hand, and pos is sent as BlockPos.ZERO because the
    // portable path never reads it.
    return new OpenTerminalC2S((byte) 1, BlockPos.ZERO, (byte) h.ordinal());
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static void handle(OpenTerminalC2S msg, IPayloadContext ctx) {
    ctx.enqueueWork(() -> {
      if (ctx.player() instanceof ServerPlayer player) {
        // Any mode byte other than 0 takes the portable branch.
        if (msg.mode == 0) {
          RemoteTerminalService.openWall(player, msg.pos);
        } else {
          // Only an exact off-hand ordinal selects the off hand. Every other byte, including
          // out-of-range values, maps to the main hand, so a malformed index cannot fail an enum
          // lookup.
          InteractionHand hand = msg.handOrdinal == InteractionHand.OFF_HAND.ordinal() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
          RemoteTerminalService.openPortable(player, hand);
        }
      }
    });
  }
}
