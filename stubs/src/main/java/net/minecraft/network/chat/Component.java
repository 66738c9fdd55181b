// Stand-in for Minecraft (net.minecraft.network.chat): written from this mod's callers; not the real class.
package net.minecraft.network.chat;

/** Chat/tooltip text: a literal string or a translation key resolved through the language table. */
public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }
}
