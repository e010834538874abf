// Stand-in for Minecraft 1.21.1's MutableComponent: translated through the loaded en_us language; styles are kept, not drawn.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /**
     * Ignores the formats; Minecraft sets them on the component's style.
     */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String getString() {
        if (literal != null) return literal;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof FormattedText text ? text.getString() : String.valueOf(args[i]);
        }
        return Language.getInstance().format(key, plain);
    }

    @Override
    public String toString() {
        return getString();
    }
}
