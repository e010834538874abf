/*
 * Defines the four custom payloads and the handlers that carry music requests between server and
 * client. On the server, each send method first checks through canSend that the player's
 * connection has the payload's channel. The client applies received open, play and stop requests
 * on the main thread through enqueueWork. In the other direction, the client reports its track
 * ids, which go to ServerTrackRegistry.update for the sending player and are cleared at logout.
 */
package net.eldabex.musicinterface.neoforge;

import java.util.ArrayList;
import java.util.List;

import net.eldabex.musicinterface.client.MusicInterfaceClient;
import net.eldabex.musicinterface.client.data.TrackData;
import net.eldabex.musicinterface.net.NetIds;
import net.eldabex.musicinterface.net.ServerTrackRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MusicInterfaceNeoForgeNet {
    private MusicInterfaceNeoForgeNet() {
    }

    /**
     * Payload handlers go on the mod bus, while the logout listener goes on the global game bus.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(MusicInterfaceNeoForgeNet::registerPayloads);
        NeoForge.EVENT_BUS.addListener(MusicInterfaceNeoForgeNet::onPlayerLogout);
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("musicinterface");
        registrar.playToClient(OpenGuiPayload.TYPE, OpenGuiPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> MusicInterfaceClient.get().openGui()));

        registrar.playToClient(PlayTrackPayload.TYPE, PlayTrackPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                // An id missing from the client's own data is ignored without a reply, so the
                // server's sent count does not mean that playback started.
                TrackData t = MusicInterfaceClient.get().data.byId(payload.trackId);
                if (t != null) MusicInterfaceClient.get().scheduler.playCustom(t);
            }));

        registrar.playToClient(StopTrackPayload.TYPE, StopTrackPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> MusicInterfaceClient.get().scheduler.stopForced(payload.fade)));

        registrar.playToServer(SyncTrackIdsPayload.TYPE, SyncTrackIdsPayload.STREAM_CODEC,
            (payload, ctx) -> ctx.enqueueWork(() -> {
                // ctx.player() is the sender, so the list is stored only for that ServerPlayer.
                Player player = ctx.player();
                if (player instanceof ServerPlayer serverPlayer) {
                    ServerTrackRegistry.update(serverPlayer, payload.trackIds);
                }
            }));
    }

    /**
     * Returns false rather than throwing when the connection is missing or the query fails, so
     * callers treat the player as unsupported.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        try {
            return player.connection != null && player.connection.hasChannel(type);
        } catch (Throwable ignored) {
            // Any failure to query the channel counts as unsupported.
            return false;
        }
    }

    public static void sendOpenGui(ServerPlayer player) {
        // Unlike play and stop, this gives the caller no signal when the player lacks the channel.
        if (!canSend(player, OpenGuiPayload.TYPE)) return;
        PacketDistributor.sendToPlayer(player, new OpenGuiPayload());
    }

    /**
     * True means the packet was handed to the distributor, not that the client played anything.
     */
    public static boolean sendPlayTrack(ServerPlayer player, String trackId) {
        if (!canSend(player, PlayTrackPayload.TYPE)) return false;
        PacketDistributor.sendToPlayer(player, new PlayTrackPayload(trackId));
        return true;
    }

    public static boolean sendStopTrack(ServerPlayer player, boolean fade) {
        if (!canSend(player, StopTrackPayload.TYPE)) return false;
        PacketDistributor.sendToPlayer(player, new StopTrackPayload(fade));
        return true;
    }

    /**
     * This client-side send has no channel check; the tick handler calls it only while a
     * connection exists.
     */
    public static void sendTrackIds(List<String> trackIds) {
        PacketDistributor.sendToServer(new SyncTrackIdsPayload(trackIds));
    }

    /**
     * Dropping the player's entry at logout stops the registry from keeping lists for players who
     * are no longer online.
     */
    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerTrackRegistry.clear(player);
        }
    }

    public record OpenGuiPayload() implements CustomPacketPayload {
        public static final Type<OpenGuiPayload> TYPE = new Type<>(NetIds.OPEN_GUI);

        /**
         * The payload has no fields, so the unit codec writes nothing and always decodes to the
         * same instance.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenGuiPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenGuiPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record PlayTrackPayload(String trackId) implements CustomPacketPayload {
        public static final Type<PlayTrackPayload> TYPE = new Type<>(NetIds.PLAY_TRACK);

        public static final StreamCodec<FriendlyByteBuf, PlayTrackPayload> STREAM_CODEC =
            StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.trackId, 128),
                buf -> new PlayTrackPayload(buf.readUtf(128))
            );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record StopTrackPayload(boolean fade) implements CustomPacketPayload {
        public static final Type<StopTrackPayload> TYPE = new Type<>(NetIds.STOP_TRACK);

        public static final StreamCodec<FriendlyByteBuf, StopTrackPayload> STREAM_CODEC =
            StreamCodec.of(
                (buf, payload) -> buf.writeBoolean(payload.fade),
                buf -> new StopTrackPayload(buf.readBoolean())
            );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record SyncTrackIdsPayload(List<String> trackIds) implements CustomPacketPayload {
        public static final Type<SyncTrackIdsPayload> TYPE = new Type<>(NetIds.SYNC_TRACK_IDS);

        public static final StreamCodec<FriendlyByteBuf, SyncTrackIdsPayload> STREAM_CODEC =
            StreamCodec.of(
                (buf, payload) -> {
                    // A null list is written as an empty one, so the decoder always returns a
                    // non-null list.
                    List<String> ids = payload.trackIds == null ? List.of() : payload.trackIds;
                    // Wire format is a VarInt count followed by that many strings, each capped at
                    // 128 characters; for example, [a, b] writes 2, then a, then b.
                    buf.writeVarInt(ids.size());
                    for (String id : ids) {
                        buf.writeUtf(id, 128);
                    }
                },
                buf -> {
                    // Reads exactly the count's worth of strings, in the order written, into a
                    // fresh mutable list.
                    int size = buf.readVarInt();
                    List<String> ids = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        ids.add(buf.readUtf(128));
                    }
                    return new SyncTrackIdsPayload(ids);
                }
            );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

}
