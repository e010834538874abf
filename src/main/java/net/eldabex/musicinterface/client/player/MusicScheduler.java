package net.eldabex.musicinterface.client.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.eldabex.musicinterface.client.MusicInterfaceClient;
import net.eldabex.musicinterface.client.MusicInterfaceClientRuntime;
import net.eldabex.musicinterface.client.config.FavoriteTracksStore;
import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.data.MusicDataManager;
import net.eldabex.musicinterface.client.data.TrackData;
import net.eldabex.musicinterface.client.playlist.Playlist;
import net.eldabex.musicinterface.client.playlist.PlaylistManager;
import net.eldabex.musicinterface.client.toast.NowPlayingToast;
import net.minecraft.client.Minecraft;

/**
 * Decides what plays: the queue of a played collection, the loop mode, and the automatic player
 * that fills the silence between tracks. Every start goes through start(), so each one reaches the
 * player, the history and the toast the same way.
 */
public final class MusicScheduler {
	public enum LoopMode { OFF, PLAYLIST, TRACK }

	private final Random random = new Random();

	private final MusicPlayer player;
	private final MusicDataManager data;
	private final MusicInterfaceConfig config;
	private final MusicHistory history;
	private final PlaylistManager playlists;

	private LoopMode loopMode = LoopMode.OFF;

	// The collection being played in play order; queuePos is the index of the next track.
	private final List<TrackData> queue = new ArrayList<>();
	private int queuePos;

	// The track started here that the player still holds; null once it ended or was stopped.
	private TrackData running;
	// Faded out for a battle, played again when it ends.
	private TrackData interrupted;

	// Automatic play counts client ticks in a world. The first wait there is the join silence;
	// later ones are a gap, gapRoll placing it between the current min and max delays, so delay
	// changes apply to a wait already running.
	private boolean autoplay = true;
	private boolean inWorld;
	private boolean joinWait;
	private double gapRoll;
	private int waitedTicks;

	/**
	 * Favorites reach the scheduler as ids from the screen, so the store is not kept.
	 */
	public MusicScheduler(MusicPlayer player, MusicDataManager data, MusicInterfaceConfig config, MusicHistory history, PlaylistManager playlists, FavoriteTracksStore favorites) {
		this.player = player;
		this.data = data;
		this.config = config;
		this.history = history;
		this.playlists = playlists;
	}

	public LoopMode loopMode() {
		return loopMode;
	}

	public void cycleLoopMode() {
		loopMode = switch (loopMode) {
			case OFF -> LoopMode.PLAYLIST;
			case PLAYLIST -> LoopMode.TRACK;
			case TRACK -> LoopMode.OFF;
		};
	}

	/**
	 * Called once per client tick.
	 */
	public void tick() {
		player.tick();
		if (running != null && player.currentTrack() == null) {
			TrackData last = running;
			running = null;
			// Right after stop() the old sound still fades out and the player reports playing; a
			// track that ended by itself has nothing left.
			if (player.isPlaying()) {
				dropQueueAndWait();
			} else {
				onTrackEnded(last);
			}
		}

		if (Minecraft.getInstance().level == null) {
			// Back in the menus: the next world starts with the join silence again.
			inWorld = false;
			return;
		}
		if (!inWorld) {
			inWorld = true;
			joinWait = true;
			waitedTicks = 0;
		}
		if (!config.customMusicEnabled || !autoplay || MusicInterfaceClientRuntime.isBattleSuspended() || player.currentTrack() != null) return;

		waitedTicks++;
		if (waitedTicks < waitTicks()) return;

		startGap();
		// Where vanilla music is allowed it wins the turn with vanillaWeight against customWeight,
		// and then has the whole next gap.
		if (config.vanillaMusicEnabled && !rollCustom()) return;
		TrackData pick = pickRandom();
		if (pick != null) playCustom(pick);
	}

	/**
	 * Plays one track and forgets any queue.
	 */
	public void playCustom(TrackData track) {
		clearQueue();
		start(track);
	}

	/**
	 * Picks by weight among the enabled tracks; does nothing when none is enabled.
	 */
	public void playRandomNow() {
		TrackData pick = pickRandom();
		if (pick != null) playCustom(pick);
	}

	/**
	 * Unshuffled, the start track goes first and the others keep their list order; shuffled, the
	 * whole collection is shuffled. The source key only names the collection; every call builds a
	 * new queue.
	 */
	public void playCollectionNow(String sourceKey, List<String> ids, boolean shuffle, TrackData start) {
		List<TrackData> tracks = resolve(ids, shuffle);
		if (!shuffle && start != null) {
			for (int i = 0; i < tracks.size(); i++) {
				if (tracks.get(i).id().equals(start.id())) {
					tracks.add(0, tracks.remove(i));
					break;
				}
			}
		}
		playQueue(tracks);
	}

	public void playFavoritesNow(List<String> ids, boolean shuffle) {
		playQueue(resolve(ids, shuffle));
	}

	/**
	 * An unknown playlist id does nothing.
	 */
	public void playPlaylistNow(String id, boolean shuffle) {
		Playlist playlist = playlists.byId(id);
		if (playlist != null) playQueue(resolve(playlist.trackIds, shuffle));
	}

	/**
	 * The next queued track, or a random one when there is no queue left.
	 */
	public void skipNow() {
		TrackData next = nextQueued();
		if (next != null) start(next);
		else playRandomNow();
	}

	/**
	 * The user's stop: no automatic track until the user starts one again.
	 */
	public void stopAndDisableAutoplay() {
		stopNow(true);
		autoplay = false;
	}

	/**
	 * The server's stop: with fade the player's default fade-out, else at once. Automatic play
	 * goes on after a new gap.
	 */
	public void stopForced(boolean fade) {
		stopNow(fade);
	}

	/**
	 * Up to n tracks that follow in the queue; in PLAYLIST mode they wrap to its start.
	 */
	public List<TrackData> upcomingTracks(int n) {
		List<TrackData> out = new ArrayList<>();
		int pos = queuePos;
		while (out.size() < n && !queue.isEmpty()) {
			if (pos >= queue.size()) {
				if (loopMode != LoopMode.PLAYLIST) break;
				pos = 0;
			}
			out.add(queue.get(pos++));
		}
		return out;
	}

	/**
	 * Delays, weights and crossfade are read where they are used, so only switching custom music
	 * off needs work here: it stops the custom track, and one held for a battle is dropped.
	 */
	public void onConfigChanged() {
		if (!config.customMusicEnabled && (player.currentTrack() != null || interrupted != null)) {
			stopNow(true);
		}
	}

	/**
	 * Fades the current track out and keeps it and the queue for resumeAfterBattle.
	 */
	public void pauseForBattle() {
		interrupted = running;
		if (running == null) return;
		running = null;
		player.stop();
	}

	/**
	 * Plays the interrupted track again; with none, automatic play simply goes on.
	 */
	public void resumeAfterBattle() {
		TrackData track = interrupted;
		interrupted = null;
		if (track != null) start(track);
	}

	private void start(TrackData track) {
		player.playNow(track);
		running = track;
		interrupted = null;
		autoplay = true;
		history.add(track);
		if (config.toastEnabled) {
			Minecraft.getInstance().getToasts().addToast(new NowPlayingToast(track, config));
		}
	}

	private void onTrackEnded(TrackData last) {
		if (loopMode == LoopMode.TRACK) {
			start(last);
			return;
		}
		TrackData next = nextQueued();
		if (next != null) start(next);
		// Queue done (or none): back to automatic play.
		else startGap();
	}

	private void stopNow(boolean fade) {
		// Cleared first, so tick does not take this stop for the user's.
		running = null;
		if (fade) player.stop();
		else player.stop(0);
		dropQueueAndWait();
	}

	private void dropQueueAndWait() {
		clearQueue();
		interrupted = null;
		startGap();
	}

	private void playQueue(List<TrackData> tracks) {
		if (tracks.isEmpty()) return;
		queue.clear();
		queue.addAll(tracks);
		queuePos = 1;
		start(tracks.get(0));
	}

	/**
	 * At the queue's end PLAYLIST starts it again; otherwise the queue is cleared and null
	 * returned.
	 */
	private TrackData nextQueued() {
		if (queuePos >= queue.size()) {
			if (loopMode != LoopMode.PLAYLIST || queue.isEmpty()) {
				clearQueue();
				return null;
			}
			queuePos = 0;
		}
		return queue.get(queuePos++);
	}

	private void clearQueue() {
		queue.clear();
		queuePos = 0;
	}

	/**
	 * Unknown ids are skipped.
	 */
	private List<TrackData> resolve(List<String> ids, boolean shuffle) {
		List<TrackData> tracks = new ArrayList<>();
		for (String id : ids) {
			TrackData track = data.byId(id);
			if (track != null) tracks.add(track);
		}
		if (shuffle) Collections.shuffle(tracks, random);
		return tracks;
	}

	private void startGap() {
		joinWait = false;
		gapRoll = random.nextDouble();
		waitedTicks = 0;
	}

	/**
	 * Example: delays 15 and 90 seconds give 300 to 1800 ticks.
	 */
	private int waitTicks() {
		if (joinWait) return config.worldJoinSilenceSeconds * 20;
		int min = config.delayMinSeconds * 20;
		int max = Math.max(min, config.delayMaxSeconds * 20);
		return min + (int) (gapRoll * (max - min + 1));
	}

	/**
	 * Example: customWeight 75 against vanillaWeight 25 gives the custom track 3 turns in 4.
	 */
	private boolean rollCustom() {
		int custom = config.customWeight;
		int total = custom + config.vanillaWeight();
		return total > 0 && random.nextInt(total) < custom;
	}

	/**
	 * A track with weight 3 is three times as likely as one with weight 1. Null when no track is
	 * enabled.
	 */
	private TrackData pickRandom() {
		List<TrackData> pool = data.tracks().stream().filter(MusicScheduler::isEnabled).toList();
		if (pool.isEmpty()) return null;
		int total = 0;
		for (TrackData track : pool) total += track.weight();
		int r = random.nextInt(total);
		for (TrackData track : pool) {
			r -= track.weight();
			if (r < 0) return track;
		}
		return null;
	}

	/**
	 * Off in music_data.json or in the disabled-tracks store.
	 */
	private static boolean isEnabled(TrackData track) {
		MusicInterfaceClient client = MusicInterfaceClient.get();
		return track.enabled() && (client == null || !client.disabledTracks.isDisabled(track.id()));
	}
}
