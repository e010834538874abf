// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's own player; its messages are printed.
package net.minecraft.client.player;

import java.io.PrintStream;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final PrintStream out;

    public LocalPlayer(GameProfile profile, PrintStream out) {
        super(profile);
        this.out = out;
    }

    /**
     * Prints the text with a chat or action-bar tag, where Minecraft shows it in the HUD.
     */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
