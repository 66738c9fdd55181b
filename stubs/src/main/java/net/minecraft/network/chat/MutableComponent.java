// Stand-in for Minecraft (net.minecraft.network.chat): written from this mod's callers; not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    /** Null for a literal; the format arguments for a translation key. */
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style.add(format);
        return this;
    }

    public List<ChatFormatting> getStyle() {
        return style;
    }

    /** Translations fill "%s" / "%1$s" placeholders with the arguments (components by their text). */
    @Override
    public String getString() {
        if (args == null) {
            return text;
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        String pattern = Language.getInstance().getOrDefault(text);
        return args.length == 0 ? pattern : String.format(pattern, shown);
    }

    @Override
    public String toString() {
        return getString();
    }
}
