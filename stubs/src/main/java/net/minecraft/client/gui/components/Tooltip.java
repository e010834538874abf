// Stand-in for Minecraft 1.21.1's Tooltip: the text shown while the mouse is over a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Stand-in accessor (the real class turns the message into wrapped lines): the tooltip text. */
    public Component message() {
        return this.message;
    }
}
