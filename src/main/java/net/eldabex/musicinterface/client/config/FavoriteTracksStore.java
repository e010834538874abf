/*
 * Persists favorite track ids, each with the epoch-millisecond time it was added, as a
 * pretty-printed JSON map under the game's config directory. loadOrCreate reads the file once. It
 * trims ids, drops blank ids and null times, and clamps negative times to zero, and if no file
 * exists it writes an empty one. Every change made through setFavorite rewrites the whole file.
 * Ids are trimmed on every lookup too, so padded and unpadded forms of an id refer to the same
 * entry.
 */
package net.eldabex.musicinterface.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.eldabex.musicinterface.MusicInterface;
import net.minecraft.client.Minecraft;

public final class FavoriteTracksStore {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Type TYPE = new TypeToken<Map<String, Long>>() {}.getType();

	private final Map<String, Long> favorites = new HashMap<>();

	public static FavoriteTracksStore loadOrCreate() {
		FavoriteTracksStore store = new FavoriteTracksStore();
		Path path = getPath();

		try {
			Files.createDirectories(path.getParent());
		} catch (IOException e) {
			MusicInterface.LOGGER.warn("Could not create config directory", e);
		}

		if (Files.exists(path)) {
			try (Reader r = Files.newBufferedReader(path)) {
				Map<String, Long> map = GSON.fromJson(r, TYPE);
				if (map != null) {
					for (Map.Entry<String, Long> entry : map.entrySet()) {
						String id = sanitizeId(entry.getKey());
						Long addedAt = entry.getValue();
						if (!id.isEmpty() && addedAt != null) {
							store.favorites.put(id, Math.max(0L, addedAt));
						}
					}
				}
			} catch (Exception e) {
				MusicInterface.LOGGER.warn("Failed to read favorites file: {}", path, e);
			}
		} else {
			store.save();
		}

		return store;
	}

	public boolean isFavorite(String trackId) {
		String id = sanitizeId(trackId);
		return !id.isEmpty() && favorites.containsKey(id);
	}

	public boolean setFavorite(String trackId, boolean favorite) {
		String id = sanitizeId(trackId);
		if (id.isEmpty()) return false;

		boolean changed;
		if (favorite) {
			// put returns null only for a new id, so favoriting an existing id refreshes its time
			// in memory but reports no change and skips saving, leaving the older time on disk
			// until another save.
			changed = favorites.put(id, System.currentTimeMillis()) == null;
		} else {
			changed = favorites.remove(id) != null;
		}

		if (changed) {
			save();
		}

		return changed;
	}

	public boolean toggle(String trackId) {
		// Returns the intended state even when setFavorite changed nothing: toggling a blank id
		// returns true while nothing is stored.
		boolean newValue = !isFavorite(trackId);
		setFavorite(trackId, newValue);
		return newValue;
	}

	public int size() {
		return favorites.size();
	}

	public Set<String> ids() {
		return Set.copyOf(favorites.keySet());
	}

	public List<String> idsByMostRecent() {
		List<Map.Entry<String, Long>> entries = new ArrayList<>(favorites.entrySet());
		// Newest first, with ties broken by id: entries a=5, b=9, c=9 come out as b, c, a.
		entries.sort(
				Comparator.<Map.Entry<String, Long>>comparingLong(Map.Entry::getValue)
						.reversed()
						.thenComparing(Map.Entry::getKey)
		);

		List<String> out = new ArrayList<>(entries.size());
		for (Map.Entry<String, Long> entry : entries) {
			out.add(entry.getKey());
		}
		return out;
	}

	/**
	 * Hash over both ids and times, usable to notice that favorites changed between two reads;
	 * different maps can still share a hash.
	 */
	public long snapshotHash() {
		return favorites.hashCode();
	}

	private void save() {
		Path path = getPath();
		try {
			Files.createDirectories(path.getParent());
			try (Writer w = Files.newBufferedWriter(path)) {
				GSON.toJson(favorites, TYPE, w);
			}
		} catch (IOException e) {
			MusicInterface.LOGGER.warn("Failed to save favorites file: {}", path, e);
		}
	}

	private static String sanitizeId(String trackId) {
		return trackId == null ? "" : trackId.trim();
	}

	private static Path getPath() {
		Path gameDir = Minecraft.getInstance().gameDirectory.toPath();
		return gameDir.resolve("config").resolve("musicinterface").resolve("favorites.json");
	}
}
