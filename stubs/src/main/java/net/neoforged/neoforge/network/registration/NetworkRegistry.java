// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and delivery through their codecs (encoded,
// then decoded) to the handler on the other side of the integrated server.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration(StreamCodec<? super FriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
    }

    private static final Map<ResourceLocation, Registration> CLIENTBOUND = new HashMap<>();
    private static final Map<ResourceLocation, Registration> SERVERBOUND = new HashMap<>();

    private NetworkRegistry() {
    }

    static void register(boolean toClient, CustomPacketPayload.Type<?> type, StreamCodec<? super FriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        (toClient ? CLIENTBOUND : SERVERBOUND).put(type.id(), new Registration(codec, handler));
    }

    public static Object clientbound(CustomPacketPayload.Type<?> type) {
        return CLIENTBOUND.get(type.id());
    }

    /** Sends to the local client (toClient) or to the server as `receiver`, the local player's server side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(boolean toClient, CustomPacketPayload payload, Player receiver) {
        Registration registration = (toClient ? CLIENTBOUND : SERVERBOUND).get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        ((StreamCodec) registration.codec()).encode(buf, payload);
        Object decoded = ((StreamCodec) registration.codec()).decode(buf);
        ((IPayloadHandler) registration.handler()).handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                Minecraft.getInstance().execute(task);
                // The returned future is already complete even if the task has not run yet,
                // whereas NeoForge's future completes only once the queued work has run on the
                // main thread.
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
