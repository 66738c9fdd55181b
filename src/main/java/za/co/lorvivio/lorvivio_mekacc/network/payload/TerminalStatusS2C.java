package za.co.lorvivio.lorvivio_mekacc.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import za.co.lorvivio.lorvivio_mekacc.client.ClientTerminalStatus;

/**
 * S2C — the server's answer to a {@link RequestTerminalStatusC2S}: whether the requested remote
 * terminal mode is currently usable, and if not, the unlocalized key of the reason.
 *
 * @see RequestTerminalStatusC2S
 */
public record TerminalStatusS2C(byte mode, boolean available, String reasonKey) implements CustomPacketPayload {

  public static final Type<TerminalStatusS2C> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("lorvivio_mekacc", "terminal_status"));
  /**
   * Wire order is mode, available flag, reason key. The key is written as a UTF-8 string, so it
   * must not be null.
   */
  public static final StreamCodec<ByteBuf, TerminalStatusS2C> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BYTE, TerminalStatusS2C::mode, ByteBufCodecs.BOOL, TerminalStatusS2C::available, ByteBufCodecs.STRING_UTF8, TerminalStatusS2C::reasonKey, TerminalStatusS2C::new);

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public static void handle(TerminalStatusS2C msg, IPayloadContext ctx) {
    // Runs on the client main thread. ClientTerminalStatus receives the same mode byte the request
    // carried.
    ctx.enqueueWork(() -> ClientTerminalStatus.apply(msg.mode, msg.available, msg.reasonKey));
  }
}
