// Stand-in for Minecraft 1.21.1's ServerPlayer: a player on the server and its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(GameProfile profile, boolean clientHasMod) {
        super(profile);
        this.connection = new ServerGamePacketListenerImpl(clientHasMod);
    }

    /**
     * Sends nothing here; Minecraft delivers the message to the player's client.
     */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
    }
}
