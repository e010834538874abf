// Stand-in for Minecraft 1.21.1's Font: every character is 6 px wide and a line is 9 px high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int lineHeight = 9;

    /** Stand-in constructor: the real one takes the loaded font sets. */
    public Font() {
    }

    public int width(String text) {
        // A fixed width per code point here; Minecraft sums each glyph's own advance.
        return text.codePointCount(0, text.length()) * 6;
    }

    public int width(FormattedText text) {
        return this.width(text.getString());
    }
}
