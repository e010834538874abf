/*
 * Holds the client-side singleton that owns the music subsystems and wires them together.
 * initClient builds the instance once; the config and both track stores load from disk as field
 * initializers, and then the data manager, player, history, playlists and a scheduler that
 * receives all of them are built. Field initializers run in declaration order, so the config and
 * stores exist before the objects that take them. init fills the track registry from the current
 * resource manager and hooks up battle integration, and the reload listener refills the registry
 * when resources change. Each client tick advances the scheduler, then queues the runtime tick on
 * the game's main thread.
 */
package net.eldabex.musicinterface.client;

import java.util.List;

import net.eldabex.musicinterface.MusicInterface;
import net.eldabex.musicinterface.client.cobblemon.CobblemonCompatClient;
import net.eldabex.musicinterface.client.config.DisabledTracksStore;
import net.eldabex.musicinterface.client.config.FavoriteTracksStore;
import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.data.MusicDataManager;
import net.eldabex.musicinterface.client.gui.MusicPlayerScreen;
import net.eldabex.musicinterface.client.player.MusicHistory;
import net.eldabex.musicinterface.client.player.MusicPlayer;
import net.eldabex.musicinterface.client.player.MusicScheduler;
import net.eldabex.musicinterface.client.playlist.PlaylistManager;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class MusicInterfaceClient {
	private static MusicInterfaceClient INSTANCE;

	public static MusicInterfaceClient get() {
		return INSTANCE;
	}

	public static void initClient() {
		// Later calls return early, so only one instance is ever built and init runs once.
		if (INSTANCE != null) return;
		// INSTANCE is assigned before init runs, so get() already returns it while initialization
		// is still in progress.
		INSTANCE = new MusicInterfaceClient();
		INSTANCE.init();
	}

	private final Minecraft mc = Minecraft.getInstance();

	public final MusicInterfaceConfig config = MusicInterfaceConfig.loadOrCreate();
	public final DisabledTracksStore disabledTracks = DisabledTracksStore.loadOrCreate();
	public final FavoriteTracksStore favorites = FavoriteTracksStore.loadOrCreate();

	public final MusicDataManager data = new MusicDataManager();
	public final MusicPlayer player = new MusicPlayer(config);
	public final MusicHistory history = new MusicHistory(config);
	public final PlaylistManager playlists = new PlaylistManager();
	public final MusicScheduler scheduler = new MusicScheduler(player, data, config, history, playlists, favorites);

	private MusicInterfaceClient() {
	}

	private void init() {
		MusicInterface.LOGGER.info("Initializing {} (client)", "musicinterface");

		// Load registry now (resource listener will reload later anyway)
		data.reload(mc.getResourceManager(), disabledTracks);

		// Cobblemon integration
		CobblemonCompatClient.init();
	}

	public void onClientTick() {
		scheduler.tick();
		
		// Run the runtime tick on the main thread
		Minecraft.getInstance().execute(() -> {
			MusicInterfaceClientRuntime.clientTick();
		});
	}

	public void openGui() {
		mc.setScreen(new MusicPlayerScreen(data, config, disabledTracks, favorites, player, scheduler, history, playlists));
	}

	/**
	 * Drops null and blank ids and merges duplicates, returning the rest in natural string order
	 * as an unmodifiable list.
	 */
	public List<String> trackIds() {
		return data.tracks().stream()
				.map(track -> track.id())
				.filter(id -> id != null && !id.isBlank())
				.distinct()
				.sorted()
				.toList();
	}

	public ResourceManagerReloadListener resourceReloadListener() {
		return new ResourceManagerReloadListener() {
			@Override
			public void onResourceManagerReload(ResourceManager resourceManager) {
				data.reload(resourceManager, disabledTracks);
			}
		};
	}

}
