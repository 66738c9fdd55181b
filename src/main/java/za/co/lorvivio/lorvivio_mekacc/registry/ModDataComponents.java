/*
 * Registers two item data component types in the lorvivio_mekacc namespace: a boolean flag and a
 * UUID. Each has a codec for saving and a stream codec for network sync, so a value set on a stack
 * survives world saves and also reaches clients.
 */
package za.co.lorvivio.lorvivio_mekacc.registry;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(
            Registries.DATA_COMPONENT_TYPE, "lorvivio_mekacc");

    /**
     * Boolean flag saved with Codec.BOOL and sent with ByteBufCodecs.BOOL.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> HAS_FLASH_DRIVE =
            DATA_COMPONENTS.registerComponentType("has_flash_drive", builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    /**
     * UUID saved with UUIDUtil.CODEC and synced with UUIDUtil.STREAM_CODEC.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> FLASH_DRIVE_ID =
            DATA_COMPONENTS.registerComponentType("flash_drive_id", builder -> builder
                    .persistent(UUIDUtil.CODEC)
                    .networkSynchronized(UUIDUtil.STREAM_CODEC));

    private ModDataComponents() {
    }
}
