/*
 * Drives the music player screen through a launcher session and checks the session's printed
 * sound, render and actionbar lines. Buttons are pressed by their tooltip and grid cards are
 * clicked by coordinate. start gives each test a four-track game in its own temporary directory,
 * joins a world and opens the screen with K. Configs set one-second gaps and no crossfade, so a
 * tick count alone decides whether a play line may appear yet.
 */
package net.eldabex.musicinterface.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.eldabex.musicinterface.TestGame;
import net.neoforged.standin.boot.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11, 12 and 20 through the music player screen. Grid cards: Alpha's play button at 160,155. */
class PlaybackControlsTest {
	/**
	 * Prefix of every custom track play line; played reads the id that follows it, up to the next
	 * space.
	 */
	private static final String PLAY = "[sound] play musicinterface:custom/";

	@TempDir
	Path dir;

	private Launcher.Session start(String config) throws Exception {
		Launcher.Session s = TestGame.startFourTracks(dir, config);
		s.run("join");
		s.run("key K");
		return s;
	}

	@Test
	void controlsDoWhatTheirTooltipsSay() throws Exception {
		// One second gaps: a stopped track would be followed by an automatic one after 20 ticks.
		Launcher.Session s = start("{\"worldJoinSilenceSeconds\": 600, \"delayMinSeconds\": 1, \"delayMaxSeconds\": 1, \"crossfadeSeconds\": 0, \"toastEnabled\": false}");
		assertTrue(s.run("click 160 155").contains(PLAY + "alpha"));
		String render = s.run("render");
		// Clicking the card plays Alpha at once, and the queue then lists the following tracks in
		// order.
		assertTrue(render.contains("text: Now playing: Alpha") && render.contains("text: Up next: Beta | Gamma"), render);
		assertTrue(TestGame.press(s, "Next track").contains(PLAY + "beta"));

		// The stop fades out for 700 ms; an automatic track would come 20 ticks after it.
		String out = TestGame.press(s, "Stop the current track") + s.run("tick 17");
		assertTrue(out.contains("[sound] stop musicinterface:custom/beta") && !out.contains("[sound] play"), out);
		assertTrue(TestGame.press(s, "Play a random track").contains(PLAY));
		// The history holds the random track, Beta, Alpha.
		assertTrue(TestGame.press(s, "Previous track").contains(PLAY + "beta"));

		// The label names the current mode and each press advances it from off to playlist, to
		// track and back to off, so three presses leave the label at off.
		TestGame.press(s, "Loop: off");
		TestGame.press(s, "Loop: playlist");
		TestGame.press(s, "Loop: track");
		assertTrue(s.run("screen").contains("\"Loop: off\""));

		// With autoplay off, 30 ticks is past both the fade and a 20-tick gap, so no play line
		// means nothing was queued.
		out = TestGame.press(s, "Stop music and turn off autoplay") + s.run("tick 30");
		assertTrue(out.contains("[sound] stop musicinterface:custom/beta") && !out.contains("[sound] play"), out);
	}

	@Test
	void favoritesToggledOnCardsPersistAndPlayTrackAfterTrack() throws Exception {
		String config = "{\"worldJoinSilenceSeconds\": 600, \"delayMinSeconds\": 1, \"delayMaxSeconds\": 1, \"crossfadeSeconds\": 0, \"toastEnabled\": false}";
		Launcher.Session first = start(config);
		// The favorite buttons of the Alpha and Gamma cards.
		first.run("click 190 155");
		first.run("click 364 155");

		// A fresh session on the same directory can only see the two favorites if the first
		// session wrote them to disk.
		Launcher.Session s = TestGame.start(dir);
		s.run("join");
		s.run("key K");
		TestGame.press(s, "Favorites");
		String one = TestGame.press(s, "Shuffle");
		String two = s.run("tick 33") + s.run("end") + s.run("tick 1");
		// Shuffle starts one favorite and its end brings the other; comparing sets accepts either
		// order.
		Set<String> played = Set.of(played(one), played(two));
		assertEquals(Set.of("alpha", "gamma"), played);

		// The footer button acts on the current track.
		TestGame.press(s, "Remove from favorites");
		String json = Files.readString(dir.resolve("config/musicinterface/favorites.json"));
		// The first favorite stays in the file, and the second, which is current when the button
		// is pressed, is gone.
		assertTrue(json.contains("\"" + played(one) + "\"") && !json.contains("\"" + played(two) + "\""), json);

		// Loop off: after the last favorite automatic play takes over, after its gap.
		String end = s.run("tick 32") + s.run("end") + s.run("tick 1");
		assertFalse(end.contains("[sound] play"), end);
		// 25 more ticks pass the one-second gap of 20 ticks, so an automatic track must appear.
		assertTrue(s.run("tick 25").contains(PLAY));
	}

	@Test
	void battlePausesRefusesControlsAndResumesTheSameTrackAndQueue() throws Exception {
		// No waits: automatic play would start at once if it were not held.
		Launcher.Session s = start("{\"worldJoinSilenceSeconds\": 0, \"delayMinSeconds\": 0, \"delayMaxSeconds\": 0, \"crossfadeSeconds\": 0, \"toastEnabled\": false}");
		assertTrue(s.run("click 160 155").contains(PLAY + "alpha"));
		// With zero waits, 20 ticks would be plenty for automatic play, so a missing play line
		// shows the battle holds it.
		String out = s.run("battle start") + s.run("tick 20");
		assertTrue(out.contains("[actionbar] Music paused for the battle") && out.contains("[sound] stop musicinterface:custom/alpha"), out);
		assertFalse(out.contains("[sound] play"), out);
		assertTrue(s.run("render").contains("text: Battle in progress: music paused"));

		out = s.run("press Next track") + s.run("press Stop music and turn off autoplay") + s.run("tick 2");
		assertTrue(out.contains("[actionbar] Music controls are disabled during a battle"), out);
		// Refused controls print no sound line at all, not even a stop.
		assertFalse(out.contains("[sound]"), out);

		// Ending the battle restarts the same track, and its end then moves on to Beta, the
		// queue's next entry.
		assertTrue(s.run("battle end").contains(PLAY + "alpha"));
		out = s.run("tick 33") + s.run("end") + s.run("tick 1");
		assertTrue(out.contains(PLAY + "beta"), out);
	}

	/**
	 * Example: a line reading "[sound] play musicinterface:custom/alpha ..." gives alpha. The test
	 * fails when no play line is present, and the id must be followed by a space or substring
	 * throws.
	 */
	private static String played(String out) {
		int i = out.indexOf(PLAY);
		assertTrue(i >= 0, out);
		return out.substring(i + PLAY.length(), out.indexOf(' ', i + PLAY.length()));
	}
}
