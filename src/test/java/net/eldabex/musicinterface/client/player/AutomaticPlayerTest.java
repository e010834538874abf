/*
 * Checks automatic play end to end through the launcher: join silence, gaps, the toast, crossfade,
 * loop modes at the end of a queue, and when vanilla music may sound. Output from several runs is
 * joined so that a single check can cover a whole stretch of ticks. endTrack is the shared way to
 * finish the current track, and start loads the four-track pack with a given config.
 */
package net.eldabex.musicinterface.client.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.eldabex.musicinterface.TestGame;
import net.neoforged.standin.boot.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 17 and 18 and the rules of loop modes and vanilla music, through the launcher. */
class AutomaticPlayerTest {
	private static final String PLAY = "[sound] play musicinterface:custom/";

	@TempDir
	Path dir;

	private Launcher.Session start(String config) throws Exception {
		return TestGame.startFourTracks(dir, config);
	}

	/** Lets the current track play past its 1.5 s start grace, ends it and runs one tick. */
	private static String endTrack(Launcher.Session s) {
		return s.run("tick 33") + s.run("end") + s.run("tick 1");
	}

	@Test
	void joinSilenceThenGapsWithToastCrossfadeAndNoVanillaMusic() throws Exception {
		Launcher.Session s = start("{\"worldJoinSilenceSeconds\": 2, \"delayMinSeconds\": 1, \"delayMaxSeconds\": 1, \"crossfadeSeconds\": 1, \"toastAnimInMs\": 0}");
		s.run("join");
		// Two seconds of join silence is 40 ticks, so 35 ticks is too early and 45 ticks in total
		// is past it.
		String out = s.run("tick 35");
		assertFalse(out.contains(PLAY), out);
		StringBuilder all = new StringBuilder(out);
		out = s.run("tick 10");
		assertTrue(out.contains(PLAY) && out.contains("[toast] added"), out);
		all.append(out);

		// After the stop command a one-second gap of 20 ticks follows: nothing by 15 ticks, a play
		// by 25.
		out = s.run("/musicinterface stop @s") + s.run("tick 15");
		assertFalse(out.contains("[sound] play"), out);
		all.append(out);
		out = s.run("tick 10");
		assertTrue(out.contains(PLAY), out);

		// Crossfade of 1 s: the old track keeps sounding for a while after the switch.
		out = s.run("/musicinterface play alpha @s") + s.run("tick 5");
		assertTrue(out.contains(PLAY + "alpha") && !out.contains("[sound] stop"), out);
		// With a 1 s crossfade the old track's stop comes within 25 ticks of the switch, but not
		// in the first 5.
		assertTrue(s.run("tick 20").contains("[sound] stop"));
		// Vanilla music is off by default; the stand-in would start it within 20 ticks.
		assertFalse(all.append(out).toString().contains("minecraft:music"), all.toString());
	}

	@Test
	void toastShowsConfiguredLinesWithBorderFromCover() throws Exception {
		Path covers = dir.resolve("resourcepacks/p/assets/musicinterface/textures/covers");
		Files.createDirectories(covers);
		BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		// Fills all 16 pixels row by row with pure red, so a border taken from the cover is
		// clearly red.
		for (int i = 0; i < 16; i++) red.setRGB(i % 4, i / 4, 0xFF0000);
		ImageIO.write(red, "png", covers.resolve("red.png").toFile());
		// Gives only Alpha a cover, by extending its sound value in the pack text.
		TestGame.pack(dir, "p", TestGame.FOUR_TRACKS.replace("custom/alpha\"", "custom/alpha\", \"cover\": \"musicinterface:textures/covers/red.png\""));
		TestGame.config(dir, "{\"worldJoinSilenceSeconds\": 600, \"toastShowAuthor\": false, \"toastAnimInMs\": 0, \"toastPosition\": \"BOTTOM_RIGHT\"}");
		Launcher.Session s = TestGame.start(dir);
		s.run("join");
		assertTrue(s.run("/musicinterface play alpha @s").contains("[toast] added"));
		String render = s.run("render");
		// toastShowAuthor false hides the author line "Ann" while the title and album lines stay.
		assertTrue(render.contains("text: Alpha") && render.contains("text: First") && !render.contains("text: Ann"), render);
		// The toast's outer frame is its first opaque fill: 160x44, right-aligned, 40 px above the bottom.
		Matcher m = Pattern.compile("fill: #(\\w{2})(\\w{2})(\\w{2}) 160x44 at 480,276").matcher(render);
		assertTrue(m.find(), render);
		// The thresholds allow some shading: red must be above 0xC0, and green and blue below
		// 0x40.
		assertTrue(Integer.parseInt(m.group(1), 16) > 0xC0 && Integer.parseInt(m.group(2), 16) < 0x40 && Integer.parseInt(m.group(3), 16) < 0x40, m.group());
	}

	@Test
	void loopModesAtQueueEndAndStoppedTrackNotFollowed() throws Exception {
		Launcher.Session s = start("{\"worldJoinSilenceSeconds\": 600, \"delayMinSeconds\": 1, \"delayMaxSeconds\": 1, \"crossfadeSeconds\": 0, \"toastEnabled\": false}");
		s.run("join");
		s.run("key K");
		// Pressing the off label switches to playlist mode before the album plays.
		TestGame.press(s, "Loop: off");
		TestGame.press(s, "Albums");
		// The "First" album card.
		s.run("click 190 100");
		assertTrue(TestGame.press(s, "Play album").contains(PLAY + "alpha"));
		assertTrue(endTrack(s).contains(PLAY + "beta"));
		// PLAYLIST starts the album again.
		assertTrue(endTrack(s).contains(PLAY + "alpha"));
		// Pressing the playlist label switches to track mode.
		TestGame.press(s, "Loop: playlist");
		// TRACK plays the same track again.
		assertTrue(endTrack(s).contains(PLAY + "alpha"));
		TestGame.press(s, "Loop: track");

		// A track the user stops is not followed by the next one; automatic play goes on after a gap.
		String out = TestGame.press(s, "Stop the current track") + s.run("tick 17");
		assertTrue(out.contains("[sound] stop musicinterface:custom/alpha") && !out.contains("[sound] play"), out);
		// 17 + 5 = 22 ticks is past the 20-tick gap.
		assertTrue(s.run("tick 5").contains(PLAY));
	}

	@Test
	void vanillaMusicFollowsSettingsInMenusAndInGame() throws Exception {
		// The stand-in starts menu music 20 ticks after the start.
		String out = start("{\"allowMenuMusic\": false}").run("tick 22");
		assertFalse(out.contains("minecraft:music"), out);

		Launcher.Session s = start("{\"allowMenuMusic\": true, \"vanillaMusicEnabled\": true, \"worldJoinSilenceSeconds\": 600}");
		assertTrue(s.run("tick 22").contains("[sound] play minecraft:music.menu"));
		// Joining a world switches from menu music to game music within 21 ticks.
		assertTrue((s.run("join") + s.run("tick 21")).contains("[sound] play minecraft:music.game"));
		// A custom track keeps the music to itself.
		out = s.run("/musicinterface play alpha @s") + s.run("tick 2");
		assertTrue(out.contains("[sound] stop minecraft:music.game"), out);
		assertEquals(-1, s.run("tick 5").indexOf("play minecraft:music"));
	}
}
