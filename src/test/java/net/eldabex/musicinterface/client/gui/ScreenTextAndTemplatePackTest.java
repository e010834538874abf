/*
 * Walks through every screen in one session and checks that each shows its expected English text,
 * no untranslated key and no missing texture. It then checks where the template pack button sits,
 * the files it writes and how a second press treats a pack that already exists. check runs after
 * each navigation step and reads both the widget list and the render log.
 */
package net.eldabex.musicinterface.client.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.eldabex.musicinterface.TestGame;
import net.neoforged.standin.boot.Launcher;

/** The language file and GUI textures on every screen; the template pack button (job 19). */
class ScreenTextAndTemplatePackTest {
	@Test
	void everyScreenRendersEnglishTextAndKnownTextures(@TempDir Path dir) throws IOException {
		TestGame.pack(dir, "a", TestGame.FOUR_TRACKS);
		Launcher.Session s = TestGame.start(dir);
		s.run("join");
		s.run("key K");
		check(s, "MusicPlayerScreen", "text: Alpha\n");
		s.run("press View");
		check(s, "MusicPlayerScreen", "text: Alpha - Ann");
		s.run("press Play a random track");
		s.run("press History");
		check(s, "MusicHistoryScreen", "text: History");
		s.run("press Back");
		s.run("press Add to playlist");
		s.run("click 150 58");
		s.run("type Mix");
		s.run("press Create & add");
		check(s, "PlaylistAssignScreen", "Remove from Mix");
		s.run("press Back");
		s.run("press Playlists");
		check(s, "PlaylistsScreen", "text: 1 tracks");
		s.run("press Create");
		check(s, "PlaylistNameScreen", "text: Create Playlist");
		s.run("press Back");
		// Two clicks on the Mix row are needed before its tracks screen shows.
		s.run("click 60 120");
		s.run("click 60 120");
		check(s, "PlaylistTracksScreen", "text: Playlist: Mix");
		s.run("press Back");
		s.run("press Back");
		s.run("press Settings");
		check(s, "MusicSettingsScreen", "History size");
		s.run("press Playback");
		check(s, "MusicSettingsScreen", "Crossfade");
		s.run("press Toast");
		check(s, "MusicSettingsScreen", "Animation in");
	}

	/**
	 * A leftover "musicinterface." text would be an untranslated key. Texture ids use
	 * "musicinterface:" with a colon, so they pass this check.
	 */
	private static void check(Launcher.Session s, String screen, String shown) {
		String out = s.run("screen") + s.run("render");
		assertTrue(out.contains("[render] " + screen) && out.contains(shown), out);
		assertFalse(out.contains("musicinterface."), out);
		assertFalse(out.contains("(missing)"), out);
	}

	@Test
	void templateButtonWritesPackKeepsEditsAndReloadListsExampleTrack(@TempDir Path dir) throws IOException {
		Launcher.Session s = TestGame.start(dir);
		s.run("join");
		s.run("key K");
		String screen = s.run("screen");
		int[] template = at(screen, "\"Create template resource pack[^\"]*\"");
		int[] close = at(screen, "\"Close\"");
		// Both buttons share a y, and the template button ends less than 10 px left of Close.
		// Example: at x 10 with width 100 it ends at 110, so Close must start between 110 and 119.
		assertEquals(close[1], template[1]);
		assertTrue(template[0] + template[2] <= close[0] && template[0] + template[2] + 10 > close[0], screen);

		s.run("press Create template resource pack");
		Path root = dir.resolve("resourcepacks/MusicInterface Template");
		Path assets = root.resolve("assets/musicinterface");
		Path cover = assets.resolve("textures/covers/example_track.png");
		for (Path file : new Path[] { root.resolve("pack.mcmeta"), assets.resolve("sounds.json"), assets.resolve("music_data.json"), cover }) {
			assertTrue(Files.isRegularFile(file), file.toString());
		}
		try (InputStream in = getClass().getResourceAsStream("/assets/musicinterface/textures/gui/fallback_cover.png")) {
			// The example cover must be a byte-for-byte copy of the bundled fallback cover.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(cover));
		}
		s.run("reload");
		// After reload the example track's id reaches the server and shows in its list.
		assertTrue(s.serverCommand("musicinterface list").contains("(1): example_track"));
		String render = s.run("render");
		assertTrue(render.contains("texture: musicinterface:textures/covers/example_track.png\n"), render);

		// A second press keeps the user's edits and restores only what is missing.
		Files.writeString(root.resolve("pack.mcmeta"), "edited");
		Files.delete(cover);
		s.run("press Create template resource pack");
		assertEquals("edited", Files.readString(root.resolve("pack.mcmeta")));
		assertTrue(Files.isRegularFile(cover));
	}

	/** x, y, width of the widget whose label matches. */
	private static int[] at(String screen, String label) {
		// The label is spliced into the regex unescaped, so a caller may pass a pattern such as
		// the template label's [^"]* suffix. The widget line must read "label at x,y widthx".
		Matcher m = Pattern.compile(label + " at (\\d+),(\\d+) (\\d+)x").matcher(screen);
		assertTrue(m.find(), screen);
		return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)) };
	}
}
