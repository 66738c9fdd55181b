// Stand-in for Minecraft (net.minecraft.world): written from this mod's callers; not the real class.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public InteractionResult getResult() {
        return result;
    }

    public T getObject() {
        return object;
    }

    public static <T> InteractionResultHolder<T> pass(T value) {
        return new InteractionResultHolder<>(InteractionResult.PASS, value);
    }

    public static <T> InteractionResultHolder<T> fail(T value) {
        return new InteractionResultHolder<>(InteractionResult.FAIL, value);
    }

    /** Success on the client (the hand swings), consume on the server. */
    public static <T> InteractionResultHolder<T> sidedSuccess(T value, boolean isClientSide) {
        return new InteractionResultHolder<>(isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME, value);
    }
}
