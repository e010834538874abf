/*
 * Loads track definitions from every music_data.json resource into an ordered list and an id
 * lookup map. reload clears both, gathers the resources (a reflectively found getResourceStack
 * first, a single getResource as fallback), then parses each one as a JSON array of objects and
 * turns valid entries into TrackData. The disabled-tracks store can only switch a track off, never
 * on. tracks() and byId() read whatever the last reload left, so they are empty until reload has
 * run.
 */
package net.eldabex.musicinterface.client.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eldabex.musicinterface.MusicInterface;
import net.eldabex.musicinterface.client.config.DisabledTracksStore;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class MusicDataManager {
    /**
     * Passed to both lookup routes in reload, so every pack is searched for the same namespace and
     * path.
     */
    public static final ResourceLocation MUSIC_DATA = ResourceLocation.fromNamespaceAndPath("musicinterface", "music_data.json");
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Both collections hold the same TrackData objects and are written only by reload; the list
     * keeps the order in which entries were accepted.
     */
    private final List<TrackData> tracks = new ArrayList<>();
    private final Map<String, TrackData> byId = new HashMap<>();

    /**
     * Clearing first means a reload that finds nothing, or only invalid data, leaves no tracks.
     * disabled may be null, in which case only each entry's own enabled flag counts.
     */
    public void reload(ResourceManager manager, DisabledTracksStore disabled) {
        tracks.clear();
        byId.clear();

        // Collect ALL music_data.json resources across ALL enabled resource packs (supports multiple music packs)
        List<Resource> stack = new ArrayList<>();
        try {
            // The method is looked up on the runtime class. If it is absent or the call throws,
            // the catch below takes over.
            Method m = manager.getClass().getMethod("getResourceStack", ResourceLocation.class);
            @SuppressWarnings("unchecked")
            List<Resource> res = (List<Resource>) m.invoke(manager, MUSIC_DATA);
            // A null result adds nothing and does not reach the fallback, so it ends in the
            // empty-stack branch below.
            if (res != null) stack.addAll(res);
        } catch (Throwable ignored) {
            // Fall back to getResource(...) only, which is implemented by the resource manager.
            try {
                manager.getResource(MUSIC_DATA).ifPresent(stack::add);
            } catch (Throwable ignored2) {
                // leave empty; reload will behave as no custom tracks
            }
        }

        // Returning here leaves both collections empty from the clear above.
        if (stack.isEmpty()) {
            MusicInterface.LOGGER.info("No music_data.json found under assets/{}, no custom music loaded.", "musicinterface");
            return;
        }

        // The stack runs lowest priority first, so it is read from the top: the first occurrence
        // of an id, from the highest pack, is kept and later duplicates are skipped.
        Collections.reverse(stack);
        for (var resource : stack) {
            // Each resource gets its own streams, closed on exit. A parse or read failure is
            // caught below and skips only the rest of that resource; tracks already added stay.
            try (var in = resource.open(); var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                if (!root.isJsonArray()) {
                    MusicInterface.LOGGER.warn("music_data.json must be a JSON array, skipping one resource.");
                    continue;
                }
                for (JsonElement el : root.getAsJsonArray()) {
                    // Non-object entries, and entries whose id is missing, blank or not a JSON
                    // string, are dropped without a log line.
                    if (!el.isJsonObject()) continue;
                    var o = el.getAsJsonObject();
                    String id = getString(o, "id");
                    if (id == null || id.isBlank()) continue;

                    // This also catches a repeated id inside a single file: the first entry wins
                    // there too.
                    if (byId.containsKey(id)) {
                        MusicInterface.LOGGER.warn("Duplicate track id '{}' across resource packs, higher priority pack overrides it.", id);
                        continue;
                    }

                    // A missing title falls back to the id; author, album and duration fall back
                    // to empty strings.
                    String title = optString(o, "title", id);
                    String author = optString(o, "author", "");
                    String album = optString(o, "album", "");
                    String duration = optString(o, "duration", "");

                    // A missing or unparseable location becomes null. A null cover is kept, but a
                    // null sound rejects the track below.
                    ResourceLocation sound = parseRL(getString(o, "sound"));
                    ResourceLocation cover = parseRL(getString(o, "cover"));
                    boolean enabled = optBool(o, "enabled", true);
                    // The weight is raised to at least 1 when the record is built, so 0 or -3 both
                    // end up as 1.
                    int weight = optInt(o, "weight", 1);

                    // The stored disabled list overrides "enabled": true from JSON, but a JSON
                    // false is never turned back on.
                    if (disabled != null && disabled.isDisabled(id)) enabled = false;
                    if (sound == null) {
                        MusicInterface.LOGGER.warn("Track '{}' has no valid 'sound' ResourceLocation, skipping.", id);
                        continue;
                    }

                    TrackData td = new TrackData(id, title, author, album, sound, cover, duration, enabled, Math.max(1, weight));
                    tracks.add(td);
                    byId.put(id, td);
                }
            } catch (Exception e) {
                MusicInterface.LOGGER.error("Failed to load one music_data.json from resource stack", e);
            }
        }
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot alter the loaded set and do not see
     * later reloads.
     */
    public List<TrackData> tracks() { return List.copyOf(tracks); }
    /**
     * Returns null for an unknown id or before the first reload.
     */
    public TrackData byId(String id) { return byId.get(id); }

    /**
     * tryParse yields null for malformed text. The catch also turns any thrown exception into
     * null, so callers only test for null.
     */
    private static ResourceLocation parseRL(String s) {
        if (s == null) return null;
        try { return ResourceLocation.tryParse(s); } catch (Exception e) {
        return null;
        }
    }

    /**
     * Accepts only JSON strings. For example, "id": 5 or "id": true gives null, so such an entry
     * is skipped as having no id.
     */
    private static String getString(JsonObject o, String key) {
        JsonElement el = o.get(key);
        if (el == null || el.isJsonNull()) return null;
        if (!el.isJsonPrimitive()) return null;
        JsonPrimitive p = el.getAsJsonPrimitive();
        return p.isString() ? p.getAsString() : null;
    }

    private static String optString(JsonObject o, String key, String def) {
        String s = getString(o, key);
        return s == null ? def : s;
    }

    /**
     * Only a real JSON boolean counts. The string "false" gives the default, so the track stays
     * enabled.
     */
    private static boolean optBool(JsonObject o, String key, boolean def) {
        JsonElement el = o.get(key);
        if (el == null || el.isJsonNull()) return def;
        if (!el.isJsonPrimitive()) return def;
        JsonPrimitive p = el.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : def;
    }

    /**
     * Only a JSON number counts. The string "3" falls back to the default weight of 1.
     */
    private static int optInt(JsonObject o, String key, int def) {
        JsonElement el = o.get(key);
        if (el == null || el.isJsonNull()) return def;
        if (!el.isJsonPrimitive()) return def;
        JsonPrimitive p = el.getAsJsonPrimitive();
        return p.isNumber() ? p.getAsInt() : def;
    }
}
