/*
 * Checks two groups of settings through the launcher. A track switched off with its state dot in
 * list mode is saved to disk, never picked by automatic play in a later session, and can be hidden
 * from the home list. The toast tab's cycle buttons and the playback tab's reset write their
 * values to config.json.
 */
package net.eldabex.musicinterface.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.eldabex.musicinterface.TestGame;
import net.neoforged.standin.boot.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackStateAndToastSettingsTest {
	// List mode: the grid is at 140,45 445 wide, so rows are 433 wide from x 148 and 22 high; the
	// state dot of row 0 sits at x 575..579, y 47..51.
	private static final String ALPHA_DOT = "click 577 49";

	@TempDir
	Path dir;

	@Test
	void trackSwitchedOffOnItsDotStaysOffAndIsNeverPicked() throws Exception {
		// Alpha weighs 9 to 1, so a player that still picked it would show it at once.
		TestGame.pack(dir, "p", """
				[{"id": "alpha", "title": "Alpha", "sound": "musicinterface:custom/alpha", "weight": 9},
				 {"id": "beta", "title": "Beta", "sound": "musicinterface:custom/beta"}]""");
		TestGame.config(dir, """
				{"playerListMode": true, "worldJoinSilenceSeconds": 0, "delayMinSeconds": 0, "delayMaxSeconds": 0,
				 "customMusicEnabled": true, "toastEnabled": false}""");
		Launcher.Session first = TestGame.start(dir);
		first.run("join");
		first.run("key K");
		first.run(ALPHA_DOT);
		// The dot click writes the id to disk at once, and the second session depends on that
		// file.
		assertTrue(Files.readString(dir.resolve("config/musicinterface/disabled_tracks.json")).contains("\"alpha\""));

		Launcher.Session s = TestGame.start(dir);
		StringBuilder out = new StringBuilder(s.run("join"));
		// A sound just started counts as playing for 1.5 s of wall time, so each end waits 35 ticks.
		out.append(s.run("end")).append(s.run("tick 35"));
		out.append(s.run("reload"));
		out.append(s.run("end")).append(s.run("tick 35"));
		List<String> played = new ArrayList<>();
		// Collects every play line across the join, two ends and a reload; all three must name
		// Beta.
		Matcher m = Pattern.compile("\\[sound] play (\\S+)").matcher(out);
		while (m.find()) played.add(m.group(1));
		assertEquals(List.of("musicinterface:custom/beta", "musicinterface:custom/beta", "musicinterface:custom/beta"), played);

		s.run("key K");
		// A disabled track still shows on the home screen until the setting hides it.
		assertTrue(s.run("render").contains("Alpha"));
		s.run("press Settings");
		s.run("press Hide disabled tracks");
		s.run("press Back");
		String home = s.run("render");
		assertFalse(home.contains("Alpha"), home);
		assertTrue(home.contains("Beta"));
	}

	@Test
	void toastTabCyclesPositionAndAnimationAndResetGivesDefaultDelay() throws Exception {
		TestGame.config(dir, "{\"worldJoinSilenceSeconds\": 600, \"delayMinSeconds\": 0, \"delayMaxSeconds\": 5}");
		Launcher.Session s = TestGame.start(dir);
		s.run("join");
		s.run("key K");
		s.run("press Settings");
		s.run("press Toast");
		s.run("press Position");
		s.run("press Animation");
		s.run("press Animation");
		String toast = s.run("screen");
		// One press of Position and two of Animation. The label and the saved enum name differ,
		// Classic on screen against NONE in the file, so both are checked.
		assertTrue(toast.contains("\"Position: Bottom right\"") && toast.contains("\"Animation: Classic\""), toast);
		String json = Files.readString(dir.resolve("config/musicinterface/config.json"));
		assertTrue(json.contains("\"toastPosition\": \"BOTTOM_RIGHT\"") && json.contains("\"toastAnimation\": \"NONE\""), json);

		s.run("press Playback");
		assertTrue(s.run("screen").contains("Max delay before next track: 5 s"));
		s.run("press Reset to defaults");
		// The configured 5 s shows before the reset, and the default of 90 s after it.
		assertTrue(s.run("screen").contains("\"Max delay before next track: 90 s\""));
	}
}
