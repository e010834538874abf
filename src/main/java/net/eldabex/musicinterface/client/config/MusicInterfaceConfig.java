/*
 * Holds the client's music settings as public fields that Gson reads from and writes to
 * config.json in the game's config directory. loadOrCreate parses the file and sanitizes it, and a
 * missing, empty or unreadable file is replaced by defaults that are saved at once. Fields absent
 * from the JSON keep their initializer values, because Gson builds the object through its
 * no-argument constructor before filling fields. Callers that edit fields directly should call
 * sanitizeAndSave so the ranges hold before writing.
 */
package net.eldabex.musicinterface.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.eldabex.musicinterface.MusicInterface;
import net.minecraft.client.Minecraft;

public final class MusicInterfaceConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public boolean vanillaMusicEnabled = false;
	public boolean allowMenuMusic = false;
	public boolean customMusicEnabled = true;
	public boolean hideDisabledTracks = false;
	public boolean playerListMode = false;
	public String playerHomeSortMode = "default";
	public String playerFavoritesSortMode = "recent";

	/**
	 * Share out of 100 given to custom music; vanillaWeight returns the rest, so 75 leaves 25.
	 */
	public int customWeight = 75;

	public int delayMinSeconds = 15;
	public int delayMaxSeconds = 90;

	public int worldJoinSilenceSeconds = 10;
	public int crossfadeSeconds = 4;
	public int historySize = 10;

	public boolean toastEnabled = true;
	public boolean toastShowAuthor = true;
	public boolean toastShowAlbum = true;
	public ToastAnimation toastAnimation = ToastAnimation.SLIDE;
	public ToastPosition toastPosition = ToastPosition.TOP_RIGHT;
	public int toastAnimInMs = 250;
	public int toastAnimOutMs = 250;

	public static MusicInterfaceConfig loadOrCreate() {
		Path path = getConfigPath();
		try {
			Files.createDirectories(path.getParent());
		} catch (IOException e) {
			MusicInterface.LOGGER.warn("Could not create config directory", e);
		}

		if (Files.exists(path)) {
			try (Reader r = Files.newBufferedReader(path)) {
				MusicInterfaceConfig cfg = GSON.fromJson(r, MusicInterfaceConfig.class);
				// Gson returns null for an empty file, and throwing sends that case through the
				// same fallback as a parse error, so defaults get written over it.
				if (cfg == null) throw new JsonSyntaxException("null config");
				cfg.sanitize();
				return cfg;
			} catch (Exception e) {
				MusicInterface.LOGGER.warn("Failed to read config, recreating defaults: {}", path, e);
			}
		}

		MusicInterfaceConfig cfg = new MusicInterfaceConfig();
		cfg.save();
		return cfg;
	}

	public void save() {
		Path path = getConfigPath();
		try {
			Files.createDirectories(path.getParent());
			try (Writer w = Files.newBufferedWriter(path)) {
				GSON.toJson(this, w);
			}
		} catch (IOException e) {
			MusicInterface.LOGGER.warn("Failed to save config: {}", path, e);
		}
	}

	public void sanitizeAndSave() {
		sanitize();
		save();
	}

	public void resetToDefaults() {
		vanillaMusicEnabled = false;
		allowMenuMusic = false;
		customMusicEnabled = true;
		hideDisabledTracks = false;
		playerListMode = false;
		playerHomeSortMode = "default";
		playerFavoritesSortMode = "recent";

		customWeight = 75;

		delayMinSeconds = 15;
		delayMaxSeconds = 90;

		worldJoinSilenceSeconds = 10;
		crossfadeSeconds = 4;
		historySize = 10;

		toastEnabled = true;
		toastShowAuthor = true;
		toastShowAlbum = true;
		toastAnimation = ToastAnimation.SLIDE;
		toastPosition = ToastPosition.TOP_RIGHT;
		toastAnimInMs = 250;
		toastAnimOutMs = 250;

		// Resetting also writes the file, so the defaults persist immediately.
		sanitizeAndSave();
	}

	/**
	 * Clamped again here, so an unsanitized customWeight of 130 yields 0 rather than -30.
	 */
	public int vanillaWeight() {
		return Math.max(0, Math.min(100, 100 - customWeight));
	}

	private void sanitize() {
		customWeight = clamp(customWeight, 0, 100);

		// Unknown or null sort modes fall back to their default instead of failing the load.
		if (playerHomeSortMode == null || (!playerHomeSortMode.equals("default") && !playerHomeSortMode.equals("alphabetical"))) {
			playerHomeSortMode = "default";
		}

		if (playerFavoritesSortMode == null || (!playerFavoritesSortMode.equals("recent") && !playerFavoritesSortMode.equals("alphabetical"))) {
			playerFavoritesSortMode = "recent";
		}

		delayMinSeconds = Math.max(0, delayMinSeconds);
		// Order matters: the minimum is fixed first so the maximum can be raised to meet it. Min
		// -5 with max 3 becomes 0 and 3, while min 20 with max 10 becomes 20 and 20.
		delayMaxSeconds = Math.max(delayMinSeconds, delayMaxSeconds);

		worldJoinSilenceSeconds = Math.max(0, worldJoinSilenceSeconds);
		// Crossfade is capped at 10 seconds, while the other durations are only kept non-negative.
		crossfadeSeconds = clamp(crossfadeSeconds, 0, 10);
		historySize = Math.max(0, historySize);

		toastAnimInMs = Math.max(0, toastAnimInMs);
		toastAnimOutMs = Math.max(0, toastAnimOutMs);

		if (toastAnimation == null) toastAnimation = ToastAnimation.SLIDE;
		if (toastPosition == null) toastPosition = ToastPosition.TOP_RIGHT;
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	private static Path getConfigPath() {
		Path gameDir = Minecraft.getInstance().gameDirectory.toPath();
		return gameDir.resolve("config").resolve("musicinterface").resolve("config.json");
	}
}
