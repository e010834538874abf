/*
 * Runs the /musicinterface commands in a full launcher session. The session has a four-track pack,
 * a player who joined with the mod, and Bob, who is added afterwards. The server answers list,
 * search and completion from the ids the modded client reported. Play and stop reach only clients
 * that support the mod, and Bob is named among the skipped.
 */
package net.eldabex.musicinterface.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.eldabex.musicinterface.TestGame;
import net.neoforged.standin.boot.Launcher;

/** The operator's /musicinterface commands as the launcher registers them, answered from the ids the client reports. */
class MusicInterfaceCommandsTest {
	@TempDir
	Path dir;
	Launcher.Session game;

	@BeforeEach
	void joinWithBob() throws Exception {
		TestGame.pack(dir, "p", TestGame.FOUR_TRACKS);
		game = TestGame.start(dir);
		game.run("join");
		game.run("player Bob");
	}

	@Test
	void openOpensThePlayerOnTheSendersClient() {
		assertTrue(game.serverCommand("musicinterface").contains("[screen] MusicPlayerScreen"));
	}

	@Test
	void playPlaysOnModdedClientsSkipsOthersAndSuggestsForATypo() {
		String out = game.run("/musicinterface play gamma @a");
		assertTrue(out.contains("[sound] play musicinterface:custom/gamma"), out);
		// The request reaches only the modded client, and Bob is listed by name as skipped.
		assertTrue(out.contains("Sent play 'gamma' request to 1 player(s)."), out);
		assertTrue(out.contains("Skipped 1 player(s) without Music Interface support: Bob"), out);
		out = game.run("/musicinterface play gama @a");
		// A typo yields suggestions starting with gamma and sends nothing.
		assertTrue(out.contains("[command failure] Unknown track id: gama. Did you mean: gamma, "), out);
		assertFalse(out.contains("[sound]"), out);
	}

	@Test
	void playSendsAnIdOfMoreThan64Characters() throws Exception {
		// 5 + 95 = 100 characters.
		String id = "long_" + "x".repeat(95);
		TestGame.pack(dir, "q", "[{\"id\": \"" + id + "\", \"sound\": \"musicinterface:custom/long\"}]");
		game.run("reload");
		String out = game.run("/musicinterface play " + id + " @a");
		assertTrue(out.contains("[sound] play musicinterface:custom/long"), out);
	}

	@Test
	void stopStopsAtOnceOrFades() {
		game.run("/musicinterface play alpha @a");
		String out = game.run("/musicinterface stop @a") + game.run("tick");
		assertTrue(out.contains("Skipped 1 player(s) without Music Interface support: Bob"), out);
		// Without fade, the stop line appears on the next tick.
		assertTrue(out.contains("[sound] stop musicinterface:custom/alpha"), out);
		game.run("/musicinterface play beta @a");
		out = game.run("/musicinterface stop @a fade") + game.run("tick");
		assertTrue(out.contains("Sent stop with fade request to 1 player(s)."), out);
		assertFalse(out.contains("[sound] stop"), out);
		// With fade nothing stops on the next tick, and the stop arrives within 20 more.
		assertTrue(game.run("tick 20").contains("[sound] stop musicinterface:custom/beta"));
	}

	@Test
	void listNamesTheReportedIds() {
		// The reported ids are counted and sorted.
		assertEquals("[command] Available track IDs (4): alpha, beta, delta, gamma", game.run("/musicinterface list").strip());
	}

	@Test
	void searchListsMatchesIgnoringCase() {
		// The uppercase E matches the e in beta and delta but nothing in alpha or gamma.
		assertEquals("[command] Track IDs matching 'E' (2): beta, delta", game.run("/musicinterface search E").strip());
		assertEquals("[command failure] No track IDs matched 'zz'.", game.run("/musicinterface search zz").strip());
	}

	@Test
	void playCompletesIdsByPrefix() {
		assertEquals("[suggest] delta", game.run("suggest /musicinterface play d").strip());
	}

	@Test
	void idsAreReportedOnJoinAndChangeAndForgottenOnLogout() throws Exception {
		game.run("leave");
		// The registry class is loaded from the session's class loader, so its static state is the
		// running game's; after leave it holds no ids.
		Class<?> registry = game.classLoader().loadClass("net.eldabex.musicinterface.net.ServerTrackRegistry");
		assertEquals(Set.of(), registry.getMethod("allKnownTrackIds").invoke(null));
		game.run("join");
		assertTrue(game.run("/musicinterface list").contains("(4): alpha, beta, delta, gamma"));
		TestGame.pack(dir, "q", "[{\"id\": \"omega\", \"sound\": \"musicinterface:custom/omega\"}]");
		game.run("reload");
		// Reload reports the new pack's id, so the count goes from 4 to 5.
		assertTrue(game.run("/musicinterface list").contains("(5): alpha, beta, delta, gamma, omega"));
	}
}
