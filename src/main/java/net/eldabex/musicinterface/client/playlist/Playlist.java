package net.eldabex.musicinterface.client.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * One playlist as stored in playlists.json; trackIds keeps the play order.
 */
public final class Playlist {
	public String id;
	public String name;
	public List<String> trackIds = new ArrayList<>();
}
