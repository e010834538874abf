package net.eldabex.musicinterface.client.player;

import java.util.ArrayList;
import java.util.List;

import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.data.TrackData;

/**
 * Tracks started this session, newest first: index 0 is the current track and index 1 the one
 * before it. Kept in memory only, at most config.historySize entries.
 */
public final class MusicHistory {
	private final MusicInterfaceConfig config;
	private final List<TrackData> entries = new ArrayList<>();

	public MusicHistory(MusicInterfaceConfig config) {
		this.config = config;
	}

	/**
	 * A snapshot, so later starts do not change a list a screen already holds.
	 */
	public List<TrackData> list() {
		return List.copyOf(entries);
	}

	/**
	 * Each track that starts goes in front.
	 */
	void add(TrackData track) {
		entries.add(0, track);
		trimToConfig();
	}

	/**
	 * Drops the oldest entries beyond historySize; a size of 0 empties the history.
	 */
	public void trimToConfig() {
		int max = Math.max(0, config.historySize);
		while (entries.size() > max) {
			entries.remove(entries.size() - 1);
		}
	}
}
