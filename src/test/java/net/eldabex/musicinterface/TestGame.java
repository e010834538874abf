package net.eldabex.musicinterface;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.standin.boot.Launcher;

/**
 * Starts the mod through the stand-in launcher, as the console does, and writes resource packs for it.
 */
public final class TestGame {
	/** Four tracks: two albums of two, two authors of two. */
	public static final String FOUR_TRACKS = """
			[
			 {"id": "alpha", "title": "Alpha", "author": "Ann", "album": "First", "sound": "musicinterface:custom/alpha"},
			 {"id": "beta", "title": "Beta", "author": "Ann", "album": "First", "sound": "musicinterface:custom/beta"},
			 {"id": "gamma", "title": "Gamma", "author": "Bob", "album": "Second", "sound": "musicinterface:custom/gamma"},
			 {"id": "delta", "title": "Delta", "author": "Bob", "album": "Second", "sound": "musicinterface:custom/delta"}
			]
			""";

	private TestGame() {
	}

	public static Launcher.Session start(Path gameDir) {
		return Launcher.start(gameDir, new PrintStream(OutputStream.nullOutputStream()));
	}

	/** Starts with the FOUR_TRACKS pack and the given config.json. */
	public static Launcher.Session startFourTracks(Path gameDir, String config) throws IOException {
		pack(gameDir, "p", FOUR_TRACKS);
		config(gameDir, config);
		return start(gameDir);
	}

	/** Presses a control by its label or tooltip, which a tick brings up to date first. */
	public static String press(Launcher.Session s, String label) {
		s.run("tick");
		String out = s.run("press " + label);
		assertFalse(out.contains("[press] no widget"), out);
		return out;
	}

	/** Writes resourcepacks/NAME/assets/musicinterface/music_data.json. */
	public static void pack(Path gameDir, String name, String musicData) throws IOException {
		Path file = gameDir.resolve("resourcepacks").resolve(name).resolve("assets/musicinterface/music_data.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file, musicData);
	}

	/** Writes config/musicinterface/config.json before a start, e.g. to shorten the automatic player's gaps. */
	public static void config(Path gameDir, String json) throws IOException {
		Path file = gameDir.resolve("config/musicinterface/config.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file, json);
	}
}
