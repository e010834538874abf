package net.eldabex.musicinterface.client.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.eldabex.musicinterface.TestGame;
import net.neoforged.standin.boot.Launcher;

/** Job 9: tracks from every pack's music_data.json, again on reload. */
class MusicDataLoadTest {
	@Test
	void everyPackLoadsHigherPackWinsBadEntriesSkippedAndReloadAddsNewPack(@TempDir Path dir) throws IOException {
		TestGame.pack(dir, "a", """
				[{"id": "shared", "title": "Lower", "sound": "musicinterface:custom/a"},
				 {"id": "one", "sound": "musicinterface:custom/one"},
				 {"id": "nosound", "title": "No Sound"},
				 5]
				""");
		TestGame.pack(dir, "b", """
				[{"id": "shared", "title": "Higher", "sound": "musicinterface:custom/b"},
				 {"id": "two", "sound": "musicinterface:custom/two"}]
				""");
		TestGame.pack(dir, "c", """
				{"id": "notarray", "sound": "musicinterface:custom/c"}
				""");
		Launcher.Session s = TestGame.start(dir);
		s.run("join");
		assertEquals(Set.of("shared", "one", "two"), ids(s.serverCommand("musicinterface list")));
		s.run("key K");
		String render = s.run("render");
		assertTrue(render.contains("text: Higher"), render);
		assertFalse(render.contains("Lower"), render);

		TestGame.pack(dir, "d", "[{\"id\": \"three\", \"title\": \"Third\", \"sound\": \"musicinterface:custom/three\"}]");
		s.run("reload");
		assertEquals(Set.of("shared", "one", "two", "three"), ids(s.serverCommand("musicinterface list")));
		assertTrue(s.run("render").contains("text: Third"));
	}

	private static Set<String> ids(String listOutput) {
		String line = listOutput.lines().filter(l -> l.startsWith("[command] Available track IDs")).findFirst().orElseThrow();
		return Set.of(line.substring(line.indexOf("): ") + 3).split(", "));
	}
}
