// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: which payload channels the player's client registered.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    private final boolean clientHasMod;

    public ServerGamePacketListenerImpl(boolean clientHasMod) {
        this.clientHasMod = clientHasMod;
    }

    /** Only the local client runs the mod, so only it registered the mod's client-bound payloads. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return clientHasMod && NetworkRegistry.clientbound(type) != null;
    }
}
