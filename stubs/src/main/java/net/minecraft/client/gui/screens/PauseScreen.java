// Stand-in for Minecraft 1.21.1's PauseScreen: the in-game menu; its vanilla buttons are left out (Escape closes it).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Paused"));
    }

    /** Adds no widgets of its own; PauseScreenMixin adds the mod's button at its end. */
    @Override
    protected void init() {
    }
}
