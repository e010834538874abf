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
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.eldabex.musicinterface.MusicInterface;
import net.minecraft.client.Minecraft;

/**
 * Ids of the tracks the player switched off, kept in disabled_tracks.json as a sorted JSON array.
 * Every change is written to disk at once.
 */
public final class DisabledTracksStore {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Type TYPE = new TypeToken<List<String>>() {}.getType();

	private final Set<String> disabled = new TreeSet<>();

	public static DisabledTracksStore loadOrCreate() {
		DisabledTracksStore store = new DisabledTracksStore();
		Path path = getPath();

		try {
			Files.createDirectories(path.getParent());
		} catch (IOException e) {
			MusicInterface.LOGGER.warn("Could not create config directory", e);
		}

		// Ids are trimmed and blank or null ones dropped. A missing file is created empty.
		if (Files.exists(path)) {
			try (Reader r = Files.newBufferedReader(path)) {
				List<String> list = GSON.fromJson(r, TYPE);
				if (list != null) {
					for (String entry : list) {
						String id = sanitizeId(entry);
						if (!id.isEmpty()) {
							store.disabled.add(id);
						}
					}
				}
			} catch (Exception e) {
				MusicInterface.LOGGER.warn("Failed to read disabled tracks file: {}", path, e);
			}
		} else {
			store.save();
		}

		return store;
	}

	public boolean isDisabled(String trackId) {
		String id = sanitizeId(trackId);
		return !id.isEmpty() && disabled.contains(id);
	}

	/**
	 * Saves only when membership changed.
	 */
	public void setDisabled(String trackId, boolean disable) {
		String id = sanitizeId(trackId);
		if (id.isEmpty()) return;

		boolean changed = disable ? disabled.add(id) : disabled.remove(id);
		if (changed) {
			save();
		}
	}

	private void save() {
		Path path = getPath();
		try {
			Files.createDirectories(path.getParent());
			try (Writer w = Files.newBufferedWriter(path)) {
				GSON.toJson(disabled, TYPE, w);
			}
		} catch (IOException e) {
			MusicInterface.LOGGER.warn("Failed to save disabled tracks file: {}", path, e);
		}
	}

	private static String sanitizeId(String trackId) {
		return trackId == null ? "" : trackId.trim();
	}

	private static Path getPath() {
		Path gameDir = Minecraft.getInstance().gameDirectory.toPath();
		return gameDir.resolve("config").resolve("musicinterface").resolve("disabled_tracks.json");
	}
}
