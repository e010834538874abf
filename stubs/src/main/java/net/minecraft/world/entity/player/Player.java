// Stand-in for Minecraft 1.21.1's Player: a profile and the client messages shown to it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final GameProfile profile;

    protected Player(GameProfile profile) {
        super(profile.getId());
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    /**
     * Abstract here, so every subclass must implement it; in Minecraft, Player gives it an empty
     * body and subclasses such as ServerPlayer show the message.
     */
    public abstract void displayClientMessage(Component message, boolean overlay);
}
