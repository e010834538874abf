// Stand-in for Minecraft 1.21.1's TitleScreen: the main menu; its vanilla buttons are left out (the console's join does their part).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        // Minecraft titles this screen with the translatable key narrator.screen.title rather than
        // literal text.
        super(Component.literal("Title Screen"));
    }

    /** Adds no widgets of its own; TitleScreenMixin adds the mod's button at its end. */
    @Override
    protected void init() {
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
