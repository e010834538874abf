package net.eldabex.musicinterface.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.eldabex.musicinterface.TestGame;
import net.neoforged.standin.boot.Launcher;

/** Job 8: every way of opening the music player, through the launcher (mod bus, key mapping, commands, mixins). */
class OpenMusicPlayerTest {
	private static final String OPENED = "[screen] MusicPlayerScreen";
	private static final String BUTTON = "TexturedIconButton \"Open music player\" at 5,5 20x20";

	@Test
	void keyKClientCommandAndServerCommandOpenThePlayer(@TempDir Path dir) {
		Launcher.Session s = TestGame.start(dir);
		s.run("join");
		assertTrue(s.run("key K").contains(OPENED));
		assertTrue(s.run("key ESCAPE").contains("[screen] none"));
		assertTrue(s.run("/musicinterface").contains(OPENED));
		s.run("key ESCAPE");
		assertTrue(s.serverCommand("musicinterface").contains(OPENED));
	}

	@Test
	void titleAndPauseScreenButtonsOpenThePlayer(@TempDir Path dir) {
		Launcher.Session s = TestGame.start(dir);
		String title = s.run("screen");
		assertTrue(title.contains("[screen] TitleScreen") && title.contains(BUTTON), title);
		assertTrue(s.run("click 15 15").contains(OPENED));
		s.run("join");
		assertTrue(s.run("key ESCAPE").contains("[screen] PauseScreen"));
		assertTrue(s.run("screen").contains(BUTTON));
		assertTrue(s.run("click 15 15").contains(OPENED));
	}
}
