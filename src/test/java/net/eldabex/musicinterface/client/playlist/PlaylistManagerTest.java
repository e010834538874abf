/*
 * Checks PlaylistManager's input rules and persistence, both directly and through the screens. A
 * save is checked by building a second PlaylistManager, which reads
 * config/musicinterface/playlists.json under the temporary directory. Passing therefore means each
 * change was written to disk as it was made.
 */
package net.eldabex.musicinterface.client.playlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.eldabex.musicinterface.TestGame;
import net.minecraft.client.Minecraft;
import net.neoforged.standin.boot.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaylistManagerTest {
	@TempDir
	Path dir;

	private PlaylistManager manager() {
		// Built only for its effect on the game directory, and the instance is discarded.
		new Minecraft(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()), Set.of("musicinterface"));
		return new PlaylistManager();
	}

	@Test
	void blankNamesAndUnknownIdsChangeNothing() {
		PlaylistManager m = manager();
		assertNull(m.createPlaylist("   "));
		assertNull(m.createPlaylist(null));
		// Names are trimmed, so "  Road " is stored as Road.
		Playlist road = m.createPlaylist("  Road ");
		Playlist night = m.createPlaylist("Night");
		assertEquals("Road", road.name);
		assertNotEquals(road.id, night.id);
		assertFalse(m.renamePlaylist(road.id, " "));
		assertFalse(m.renamePlaylist("nope", "Other"));
		assertTrue(m.renamePlaylist(road.id, " Trip "));
		assertFalse(m.deletePlaylist("nope"));
		assertNull(m.byId("nope"));
		// Calls with an unknown playlist id change nothing and throw nothing.
		m.addTrack("nope", "alpha");
		m.moveTrack("nope", "alpha", 1);
		assertFalse(m.containsTrack("nope", "alpha"));
		assertEquals(List.of("Trip", "Night"), new PlaylistManager().playlists().stream().map(p -> p.name).toList());
	}

	@Test
	void trackAtMostOnceAndMovesStopAtTheEnds() throws Exception {
		PlaylistManager m = manager();
		String id = m.createPlaylist("Road").id;
		for (String t : List.of("a", "b", "c", "a")) m.addTrack(id, t);
		// Toggling b removes it and toggling again adds it back at the end: a, b, c becomes a, c
		// and then a, c, b.
		m.toggleTrack(id, "b");
		m.toggleTrack(id, "b");
		assertEquals(List.of("a", "c", "b"), m.byId(id).trackIds);
		// Single steps past either end do nothing, and neither does an id that is not in the list.
		m.moveTrack(id, "a", -1);
		m.moveTrack(id, "b", 1);
		m.moveTrack(id, "x", 1);
		assertEquals(List.of("a", "c", "b"), m.byId(id).trackIds);
		// A step of 5 moves a only as far as the end, giving c, b, a.
		m.moveTrack(id, "a", 5);
		assertEquals(List.of("c", "b", "a"), new PlaylistManager().byId(id).trackIds);

		// A hand-edited file: a repeated track and a repeated playlist id are dropped.
		Files.writeString(dir.resolve("config/musicinterface/playlists.json"),
				"[{\"id\":\"p\",\"name\":\"One\",\"trackIds\":[\"a\",\"b\",\"a\"]},{\"id\":\"p\",\"name\":\"Two\"}]");
		// On load the repeated playlist id leaves one playlist, and the repeated track a leaves
		// one entry.
		m = new PlaylistManager();
		assertEquals(1, m.playlists().size());
		assertEquals(List.of("a", "b"), m.byId("p").trackIds);
		m.addTrack("p", "b");
		assertEquals(List.of("a", "b"), m.byId("p").trackIds);
	}

	@Test
	void playlistMadeThroughTheScreensComesBackAfterARestart() throws Exception {
		TestGame.pack(dir, "p", TestGame.FOUR_TRACKS);
		TestGame.config(dir, "{\"playerListMode\": true, \"worldJoinSilenceSeconds\": 600}");
		Launcher.Session s = TestGame.start(dir);
		s.run("join");
		s.run("key K");
		s.run("press Playlists");
		s.run("press Create");
		String empty = s.run("press Create");
		// Create with an empty name posts a chat message and stays on the name screen.
		assertTrue(empty.contains("[chat]") && s.run("screen").contains("PlaylistNameScreen"), empty);
		s.run("click 200 176");
		s.run("type Road");
		s.run("press Create");
		s.run("press Back");
		// List rows are 22 high from y 45; a row's add button is at x 170, its play button at 150.
		s.run("click 175 50");
		s.run("press Add to Road");
		s.run("press Back");
		// A row's play button followed by the footer's Add to playlist adds the track now playing.
		s.run("click 155 95");
		s.run("press Add to playlist");
		s.run("press Add to Road");
		s.run("press Back");
		s.run("click 175 72");
		s.run("press Add to Road");
		s.run("press Back");
		s.run("press Playlists");
		s.run("click 60 100");
		s.run("click 60 100");
		// Alpha, Gamma, Beta: Beta up, Alpha down, then remove Alpha.
		s.run("click 475 113");
		s.run("click 523 65");
		s.run("click 571 89");

		s = TestGame.start(dir);
		s.run("join");
		s.run("key K");
		s.run("press Playlists");
		s.run("click 60 100");
		s.run("click 60 100");
		String tracks = s.run("screen");
		assertTrue(tracks.indexOf("Play: Beta") > 0 && tracks.indexOf("Play: Gamma") > tracks.indexOf("Play: Beta"), tracks);
		assertFalse(tracks.contains("Alpha"), tracks);
		s.run("press Back");
		s.run("press Delete");
		assertFalse(s.run("render").contains("Road"));
		// Deleting the only playlist leaves an empty JSON array on disk.
		assertEquals("[]", Files.readString(dir.resolve("config/musicinterface/playlists.json")).strip());
	}
}
