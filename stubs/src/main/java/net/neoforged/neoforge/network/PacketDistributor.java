// Stand-in for NeoForge's PacketDistributor: sends payloads across the integrated server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Only the local player has a client here, so only its payloads arrive anywhere. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!player.connection.hasChannel(payload.type())) return;
        NetworkRegistry.deliver(true, payload, Minecraft.getInstance().player);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(true, p, Minecraft.getInstance().player);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer self = Minecraft.getInstance().getSingleplayerServer().getPlayers().get(0);
        // Handled at once on the calling thread, with the integrated server's first player as
        // sender, whereas NeoForge queues the payload on the client's connection.
        NetworkRegistry.deliver(false, payload, self);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(false, p, self);
    }
}
