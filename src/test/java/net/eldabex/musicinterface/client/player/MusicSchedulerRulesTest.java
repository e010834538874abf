/*
 * Builds the scheduler directly on a bare Minecraft instance with a three-track pack and calls
 * tick itself, so waits are counted exactly in ticks. setUp wires player, history and scheduler to
 * one config object. A test can therefore change config fields between ticks and the scheduler
 * sees the change on its next tick. ticksUntilPlaying measures the wait to the first current
 * track.
 */
package net.eldabex.musicinterface.client.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.eldabex.musicinterface.TestGame;
import net.eldabex.musicinterface.client.config.DisabledTracksStore;
import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.data.MusicDataManager;
import net.eldabex.musicinterface.client.playlist.PlaylistManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The scheduler's picks and waits, driven tick by tick without the launcher's pacing. */
class MusicSchedulerRulesTest {
	@TempDir
	Path dir;
	private Minecraft mc;
	private final MusicInterfaceConfig config = new MusicInterfaceConfig();
	private MusicPlayer player;
	private MusicHistory history;
	private MusicScheduler scheduler;

	@BeforeEach
	void setUp() throws Exception {
		TestGame.pack(dir, "p", """
				[{"id": "alpha", "sound": "musicinterface:custom/alpha", "weight": 3},
				 {"id": "beta", "sound": "musicinterface:custom/beta"},
				 {"id": "gamma", "sound": "musicinterface:custom/gamma", "weight": 9, "enabled": false}]""");
		// Log output is discarded; the instance provides the resource manager and the world slot
		// the scheduler reads.
		mc = new Minecraft(dir.toFile(), new PrintStream(OutputStream.nullOutputStream()), Set.of("musicinterface"));
		MusicDataManager data = new MusicDataManager();
		data.reload(mc.getResourceManager(), DisabledTracksStore.loadOrCreate());
		config.toastEnabled = false;
		config.crossfadeSeconds = 0;
		player = new MusicPlayer(config);
		history = new MusicHistory(config);
		scheduler = new MusicScheduler(player, data, config, history, new PlaylistManager(), null);
	}

	@Test
	void picksFollowWeightsSkipDisabledTracksAndHistoryKeepsItsSize() {
		Map<String, Integer> count = new HashMap<>();
		for (int i = 0; i < 400; i++) {
			scheduler.playRandomNow();
			count.merge(player.currentTrack().id(), 1, Integer::sum);
		}
		// Gamma is switched off in the pack, so its weight of 9 never counts.
		assertNull(count.get("gamma"));
		// Expected 300 of 400 for weight 3 against 1.
		assertTrue(count.get("alpha") > 250 && count.get("alpha") < 350, count.toString());
		// 400 plays leave only 10 entries in the history, newest first.
		assertEquals(10, history.list().size());
		assertEquals(player.currentTrack(), history.list().get(0));
	}

	@Test
	void joinSilenceThenGapsCountedInTicksAndVanillaWeight() {
		config.worldJoinSilenceSeconds = 2;
		config.delayMinSeconds = 1;
		config.delayMaxSeconds = 1;
		mc.setWorld(new ClientLevel(), null, null, null);
		// Two seconds at 20 ticks a second: the track appears on the 40th tick.
		assertEquals(40, ticksUntilPlaying());
		scheduler.stopForced(false);
		assertEquals(20, ticksUntilPlaying());

		config.delayMaxSeconds = 3;
		Set<Integer> gaps = new HashSet<>();
		for (int i = 0; i < 20; i++) {
			scheduler.stopForced(true);
			int n = ticksUntilPlaying();
			// Delays of 1 to 3 s make each gap 20 to 60 ticks. More than one distinct value over
			// 20 runs shows the gap is drawn at random.
			assertTrue(n >= 20 && n <= 60, "gap " + n);
			gaps.add(n);
		}
		assertTrue(gaps.size() > 1);

		// Leaving the world: the next one starts with the join silence again.
		scheduler.stopForced(false);
		mc.setWorld(null, null, null, null);
		// One tick with no world is what makes the next world start with the join silence again.
		scheduler.tick();
		mc.setWorld(new ClientLevel(), null, null, null);
		assertEquals(40, ticksUntilPlaying());

		// Where vanilla music is allowed, customWeight 0 leaves every turn to it.
		config.vanillaMusicEnabled = true;
		config.customWeight = 0;
		config.delayMinSeconds = 0;
		config.delayMaxSeconds = 0;
		scheduler.stopForced(false);
		// With customWeight 0 and no delay, 100 ticks pass without a custom track.
		for (int i = 0; i < 100; i++) scheduler.tick();
		assertNull(player.currentTrack());
		config.customWeight = 100;
		// The raised weight takes effect on the very next tick.
		scheduler.tick();
		assertTrue(player.currentTrack() != null);
	}

	/** Ticks until a track plays, at most 200; returns the number of ticks. */
	private int ticksUntilPlaying() {
		// Counting starts at 1, so a track on the first tick gives 1; -1 means none came within
		// 200 ticks.
		for (int i = 1; i <= 200; i++) {
			scheduler.tick();
			if (player.currentTrack() != null) return i;
		}
		return -1;
	}
}
