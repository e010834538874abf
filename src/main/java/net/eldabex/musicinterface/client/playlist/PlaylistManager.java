package net.eldabex.musicinterface.client.playlist;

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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.eldabex.musicinterface.MusicInterface;
import net.minecraft.client.Minecraft;

/**
 * Playlists in creation order, kept in playlists.json. Every change is written to disk at once.
 */
public final class PlaylistManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Type TYPE = new TypeToken<List<Playlist>>() {}.getType();

	private final List<Playlist> playlists = new ArrayList<>();

	public PlaylistManager() {
		Path path = getPath();

		try {
			Files.createDirectories(path.getParent());
		} catch (IOException e) {
			MusicInterface.LOGGER.warn("Could not create config directory", e);
		}

		// Entries without an id or name, or repeating an earlier id, are dropped, and repeated
		// track ids keep their first place. A missing file is created empty.
		if (Files.exists(path)) {
			try (Reader r = Files.newBufferedReader(path)) {
				List<Playlist> list = GSON.fromJson(r, TYPE);
				if (list != null) {
					for (Playlist p : list) {
						if (p == null || p.id == null || p.id.isBlank() || p.name == null || byId(p.id) != null) continue;
						p.trackIds = p.trackIds == null ? new ArrayList<>() : new ArrayList<>(new LinkedHashSet<>(p.trackIds));
						p.trackIds.remove(null);
						playlists.add(p);
					}
				}
			} catch (Exception e) {
				MusicInterface.LOGGER.warn("Failed to read playlists file: {}", path, e);
			}
		} else {
			save();
		}
	}

	public List<Playlist> playlists() {
		return List.copyOf(playlists);
	}

	public Playlist byId(String id) {
		for (Playlist p : playlists) {
			if (p.id.equals(id)) return p;
		}
		return null;
	}

	/**
	 * Returns null, and creates nothing, for a blank name.
	 */
	public Playlist createPlaylist(String name) {
		String trimmed = name == null ? "" : name.trim();
		if (trimmed.isEmpty()) return null;

		Playlist p = new Playlist();
		p.id = UUID.randomUUID().toString();
		p.name = trimmed;
		playlists.add(p);
		save();
		return p;
	}

	public boolean renamePlaylist(String id, String name) {
		Playlist p = byId(id);
		String trimmed = name == null ? "" : name.trim();
		if (p == null || trimmed.isEmpty()) return false;

		p.name = trimmed;
		save();
		return true;
	}

	public boolean deletePlaylist(String id) {
		Playlist p = byId(id);
		if (p == null) return false;

		playlists.remove(p);
		save();
		return true;
	}

	/**
	 * A track already in the playlist stays where it is.
	 */
	public void addTrack(String playlistId, String trackId) {
		Playlist p = byId(playlistId);
		if (p == null || trackId == null || p.trackIds.contains(trackId)) return;

		p.trackIds.add(trackId);
		save();
	}

	public void removeTrack(String playlistId, String trackId) {
		Playlist p = byId(playlistId);
		if (p != null && p.trackIds.remove(trackId)) {
			save();
		}
	}

	public boolean containsTrack(String playlistId, String trackId) {
		Playlist p = byId(playlistId);
		return p != null && p.trackIds.contains(trackId);
	}

	public void toggleTrack(String playlistId, String trackId) {
		if (containsTrack(playlistId, trackId)) {
			removeTrack(playlistId, trackId);
		} else {
			addTrack(playlistId, trackId);
		}
	}

	/**
	 * Moves the track by delta places, stopping at either end; e.g. moving the first track by -1
	 * changes nothing.
	 */
	public void moveTrack(String playlistId, String trackId, int delta) {
		Playlist p = byId(playlistId);
		if (p == null) return;
		int from = p.trackIds.indexOf(trackId);
		if (from < 0) return;

		int to = Math.max(0, Math.min(p.trackIds.size() - 1, from + delta));
		if (to == from) return;

		p.trackIds.add(to, p.trackIds.remove(from));
		save();
	}

	private void save() {
		Path path = getPath();
		try {
			Files.createDirectories(path.getParent());
			try (Writer w = Files.newBufferedWriter(path)) {
				GSON.toJson(playlists, TYPE, w);
			}
		} catch (IOException e) {
			MusicInterface.LOGGER.warn("Failed to save playlists file: {}", path, e);
		}
	}

	private static Path getPath() {
		Path gameDir = Minecraft.getInstance().gameDirectory.toPath();
		return gameDir.resolve("config").resolve("musicinterface").resolve("playlists.json");
	}
}
