package net.eldabex.musicinterface.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DisabledTracksStoreTest {
	@TempDir
	Path dir;

	@Test
	void idsTrimmedBlankIgnoredUnreadableFileReadAsEmptyAndLogged() throws Exception {
		new Minecraft(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()), Set.of("musicinterface"));
		Path file = dir.resolve("config/musicinterface/disabled_tracks.json");

		DisabledTracksStore store = DisabledTracksStore.loadOrCreate();
		assertTrue(Files.exists(file));
		store.setDisabled("  alpha ", true);
		store.setDisabled("   ", true);
		store.setDisabled(null, true);
		assertTrue(store.isDisabled("alpha") && store.isDisabled(" alpha"));
		assertFalse(store.isDisabled(" "));
		assertEquals(JsonParser.parseString("[\"alpha\"]"), JsonParser.parseString(Files.readString(file)));

		Files.writeString(file, "[\" beta \", \"\", \"  \", null]");
		store = DisabledTracksStore.loadOrCreate();
		assertTrue(store.isDisabled("beta"));
		assertFalse(store.isDisabled("alpha") || store.isDisabled(""));
		store.setDisabled("beta", false);
		assertEquals(JsonParser.parseString("[]"), JsonParser.parseString(Files.readString(file)));

		Files.writeString(file, "{not json");
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			store = DisabledTracksStore.loadOrCreate();
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("disabled_tracks.json"), log.toString());
		assertFalse(store.isDisabled("beta"));
		store.setDisabled("gamma", true);
		assertTrue(DisabledTracksStore.loadOrCreate().isDisabled("gamma"));
	}
}
