/*
 * Keeps a sorted set of track id strings for each player UUID in one concurrent map that all the
 * static methods share. update replaces a player's whole set, clear drops it, and the query
 * methods read it: for one player, merged across all players, or as a list of players lacking a
 * given id. Query methods hand back new sets, so callers never edit the stored ones.
 */
package net.eldabex.musicinterface.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class ServerTrackRegistry {
    private static final ConcurrentHashMap<UUID, Set<String>> TRACK_IDS_BY_PLAYER = new ConcurrentHashMap<>();

    private ServerTrackRegistry() {
    }

    public static void update(ServerPlayer player, Collection<String> trackIds) {
        // Null and blank entries are dropped and duplicates merge, so input ["b", " ", "a", "b"]
        // stores {a, b}. A null collection stores an empty set rather than removing the player.
        Set<String> ids = new TreeSet<>();
        if (trackIds != null) {
            for (String id : trackIds) {
                if (id != null && !id.isBlank()) {
                    ids.add(id);
                }
            }
        }
        TRACK_IDS_BY_PLAYER.put(player.getUUID(), ids);
    }

    public static void clear(ServerPlayer player) {
        TRACK_IDS_BY_PLAYER.remove(player.getUUID());
    }

    // Falls back to the ids known from all players when the source has none of its own.
    public static Set<String> availableTrackIds(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            Set<String> ids = TRACK_IDS_BY_PLAYER.get(player.getUUID());
            // An empty stored set, such as a null update leaves, also triggers the fallback.
            if (ids != null && !ids.isEmpty()) {
                return new TreeSet<>(ids);
            }
        }
        return allKnownTrackIds();
    }

    public static Set<String> trackIdsFor(ServerPlayer player) {
        Set<String> ids = TRACK_IDS_BY_PLAYER.get(player.getUUID());
        return ids == null ? Set.of() : new TreeSet<>(ids);
    }

    public static Set<String> allKnownTrackIds() {
        Set<String> ids = new TreeSet<>();
        for (Set<String> value : TRACK_IDS_BY_PLAYER.values()) {
            ids.addAll(value);
        }
        return ids;
    }

    public static List<String> playersMissingTrack(Collection<ServerPlayer> players, String trackId) {
        List<String> missing = new ArrayList<>();
        for (ServerPlayer player : players) {
            Set<String> ids = TRACK_IDS_BY_PLAYER.get(player.getUUID());
            // A player with no entry at all counts as missing and is listed by profile name.
            if (ids == null || !ids.contains(trackId)) {
                missing.add(player.getGameProfile().getName());
            }
        }
        return missing;
    }
}
