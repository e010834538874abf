/*
 * Builds the main music browser screen: a scaled panel with navigation buttons on the left, a
 * search box and header buttons on top, a track grid or list in the middle, and playback controls
 * with a now-playing readout underneath. init first sizes the panel, then lays out every widget in
 * screen pixels derived from that scale. refreshGrid turns the shared track data, the favorites
 * and disabled stores, the search text and the current view into the list handed to the grid. tick
 * and render poll the player and scheduler to keep icons, tooltips and sidebar buttons current,
 * and tick rebuilds the grid only when its inputs change. Grid callbacks come back through the
 * package-private on* methods, which either switch views or hand ids to the scheduler.
 */
package net.eldabex.musicinterface.client.gui;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.eldabex.musicinterface.client.MusicInterfaceClientRuntime;
import net.eldabex.musicinterface.client.config.DisabledTracksStore;
import net.eldabex.musicinterface.client.config.FavoriteTracksStore;
import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.data.MusicDataManager;
import net.eldabex.musicinterface.client.data.TrackData;
import net.eldabex.musicinterface.client.pack.TemplatePackGenerator;
import net.eldabex.musicinterface.client.player.MusicHistory;
import net.eldabex.musicinterface.client.player.MusicPlayer;
import net.eldabex.musicinterface.client.player.MusicScheduler;
import net.eldabex.musicinterface.client.playlist.PlaylistManager;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Screen holding all browsing state; the stores, player, scheduler and history are shared objects
 * passed in, and this class only reads or mutates them through their methods.
 */
public final class MusicPlayerScreen extends Screen {
	private final Minecraft mc = Minecraft.getInstance();
	/**
	 * Every control icon comes as a normal and a hover texture, and the button swaps between the
	 * pair itself; the play, loop and favorite pairs are switched at runtime to show state.
	 */
	private static final ResourceLocation BTN_PREV = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/prev.png");
	private static final ResourceLocation BTN_PREV_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/prev_hover.png");
	private static final ResourceLocation BTN_PLAY = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play.png");
	private static final ResourceLocation BTN_PLAY_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play_hover.png");
	private static final ResourceLocation BTN_PLAY_OFF = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play_off.png");
	private static final ResourceLocation BTN_PLAY_OFF_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play_off_hover.png");
	private static final ResourceLocation BTN_NEXT = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/next.png");
	private static final ResourceLocation BTN_NEXT_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/next_hover.png");
	private static final ResourceLocation BTN_LOOP_OFF = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/loop_off.png");
	private static final ResourceLocation BTN_LOOP_OFF_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/loop_off_hover.png");
	private static final ResourceLocation BTN_LOOP_ON = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/loop_on.png");
	private static final ResourceLocation BTN_LOOP_ON_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/loop_on_hover.png");
	private static final ResourceLocation BTN_LOOP_ON_SOLO = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/loop_on_solo.png");
	private static final ResourceLocation BTN_LOOP_ON_SOLO_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/loop_on_solo_hover.png");
	private static final ResourceLocation BTN_PLAYLIST_ADD = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/playlist_add.png");
	private static final ResourceLocation BTN_PLAYLIST_ADD_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/playlist_add_hover.png");
	private static final ResourceLocation BTN_FAV_ON = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/fav_on.png");
	private static final ResourceLocation BTN_FAV_ON_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/fav_on_hover.png");
	private static final ResourceLocation BTN_FAV_OFF = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/fav_off.png");
	private static final ResourceLocation BTN_FAV_OFF_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/fav_off_hover.png");
	private static final ResourceLocation BTN_STOP = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/stop.png");
	private static final ResourceLocation BTN_STOP_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/stop_hover.png");
	private static final ResourceLocation BTN_TEMPLATE = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/demo.png");
	private static final ResourceLocation BTN_TEMPLATE_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/demo_hover.png");
	private static final ResourceLocation BTN_SETTINGS = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/setting.png");
	private static final ResourceLocation BTN_SETTINGS_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/setting_hover.png");

	private static final ResourceLocation CLOSE_ICON = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/close.png");
	private static final ResourceLocation CLOSE_ICON_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/close_hover.png");

	/**
	 * Reference layout size in unscaled pixels; every sx() offset in init assumes this panel size,
	 * and recalcPanel shrinks it to fit the window.
	 */
	private static final int DESIGN_W = 908;
	private static final int DESIGN_H = 602;
	/**
	 * Upper bound on the layout scale, so even a large window gets a panel no larger than 78% of
	 * the design size.
	 */
	private static final float MAX_UI_SCALE = 0.78f;

	/**
	 * Drawn size and texture size are kept equal, so each icon is blitted one to one with no
	 * stretching.
	 */
	private static final int CONTROL_ICON_SIZE = 18;
	private static final int CONTROL_ICON_TEX_SIZE = 18;
	private static final int TEMPLATE_BUTTON_W = 40;
	private static final int TEMPLATE_BUTTON_H = 18;
	private static final int TEMPLATE_BUTTON_TEX_W = 40;
	private static final int TEMPLATE_BUTTON_TEX_H = 18;
	private static final int CLOSE_BUTTON_SIZE = 18;
	private static final float NOW_PLAYING_SCROLL_SPEED = 0.75f;
	private static final int NOW_PLAYING_SCROLL_GAP = 18;
	private static final int NOW_PLAYING_COVER_SIZE = 36;
	private static final int NOW_PLAYING_INFO_GAP = 10;
	private static final int NOW_PLAYING_SECTION_GAP = 5;

	private final MusicDataManager data;
	private final MusicInterfaceConfig config;
	private final DisabledTracksStore disabled;
	private final FavoriteTracksStore favorites;
	private final MusicPlayer player;
	private final MusicScheduler scheduler;
	private final MusicHistory history;
	private final PlaylistManager playlists;

	private TrackGridWidget grid;
	private EditBox search;

	private int panelX;
	private int panelY;
	private int panelW;
	private int panelH;

	/**
	 * Starting values only; init overwrites both with sx(55) and sx(90) before anything uses them.
	 */
	private int headerH = 56;
	private int footerH = 74;

	/**
	 * Inputs of the last grid rebuild, compared in tick to decide whether to rebuild again. The -1
	 * track count and the MIN_VALUE favorites hash cannot come from real data, so the first tick
	 * always refreshes.
	 */
	private String lastQuery = "";
	private int lastTrackCount = -1;
	private int lastViewHash = 0;
	private long lastFavoritesHash = Long.MIN_VALUE;

	/**
	 * Top-left corner and width limit of the now-playing block, computed in init from the control
	 * row and read by renderNowPlaying every frame.
	 */
	private int nowX;
	private int nowY;
	private int nowMaxW;
	/**
	 * Buttons whose texture, tooltip, visibility or active flag change with state are kept as
	 * fields so the update* methods can reach them after init.
	 */
	private TexturedIconButton playControlButton;
	private TexturedIconButton loopControlButton;
	private TexturedIconButton favoriteControlButton;
	private TexturedIconButton templateButton;
	private Button homeSortButton;
	private Button favoritesPlayButton;
	private Button favoritesShuffleButton;
	private Button favoritesSortButton;

	/**
	 * The ALBUMS and AUTHORS views list synthetic group entries; the two DETAIL views list the
	 * real tracks of the group named by selectedAlbum or selectedAuthor.
	 */
	private enum View { HOME, FAVORITES, ALBUMS, AUTHORS, ALBUM_DETAIL, AUTHOR_DETAIL }
	private enum HomeSortMode { DEFAULT, ALPHABETICAL }
	private enum FavoritesSortMode { ALPHABETICAL, RECENT }
	private View view = View.HOME;
	private String selectedAlbum = "";
	private String selectedAuthor = "";
	private HomeSortMode homeSortMode = HomeSortMode.DEFAULT;
	private FavoritesSortMode favoritesSortMode = FavoritesSortMode.RECENT;
	/**
	 * Chosen at construction and fixed for this instance, because the grid widget receives it when
	 * created; copyWithListMode builds a new screen to change it.
	 */
	private boolean listMode = false;
	/**
	 * Layout scale set by recalcPanel and used by sx(); it stays 1 until the first init.
	 */
	private float uiScale = 1f;
	/**
	 * Track the playlist and favorite buttons fall back to when nothing is playing; set whenever
	 * the user plays, opens, favorites or assigns a track.
	 */
	private TrackData playlistContextTrack;

	/**
	 * Wraps a translation key and its arguments into a tooltip so each button setup needs only one
	 * call.
	 */
	private static Tooltip tooltip(String key, Object... args) {
		return Tooltip.create(Component.translatable(key, args));
	}

	/**
	 * Loads the list mode and both sort modes from the config, so the screen reopens the way it
	 * was last left.
	 */
	public MusicPlayerScreen(MusicDataManager data, MusicInterfaceConfig config, DisabledTracksStore disabled, FavoriteTracksStore favorites, MusicPlayer player, MusicScheduler scheduler, MusicHistory history, PlaylistManager playlists) {
		super(Component.translatable("musicinterface.player.screen.title"));
		this.data = data;
		this.config = config;
		this.disabled = disabled;
		this.favorites = favorites;
		this.player = player;
		this.scheduler = scheduler;
		this.history = history;
		this.playlists = playlists;
		this.listMode = config.playerListMode;
		this.homeSortMode = configHomeSortMode();
		this.favoritesSortMode = configFavoritesSortMode();
	}

	/**
	 * Same as the main constructor, but the given list mode replaces the saved one;
	 * copyWithListMode uses this to open the opposite layout.
	 */
	public MusicPlayerScreen(MusicDataManager data, MusicInterfaceConfig config, DisabledTracksStore disabled, FavoriteTracksStore favorites, MusicPlayer player, MusicScheduler scheduler, MusicHistory history, PlaylistManager playlists, boolean listMode) {
		this(data, config, disabled, favorites, player, scheduler, history, playlists);
		this.listMode = listMode;
	}

	@Override
	protected void init() {
		// Must run first: it sets uiScale, and every sx() call below depends on it.
		recalcPanel();

		headerH = sx(55);
		footerH = sx(90);

		// All positions below are absolute screen pixels measured from the panel corner. Sizes
		// pass through sx(), and most button sizes are then clamped so they stay usable at very
		// small or large scales.
		int pad = sx(10);
		int headerY = panelY + sx(40);

		// Sidebar buttons
		int sidebarW = clampInt(sx(100), 80, 200);
		int sidebarX = panelX + pad;
		int sidebarY = panelY + headerH + sx(55);
		int searchX = panelX + pad + sidebarW + sx(10);

		int sbBtnH = clampInt(sx(21), 17, 30);
		int sbGap = clampInt(sx(8), 4, 10);

		final int searchHeightBase = sx(25);

		// The header row is centred on the search box's midline, so the home, settings, template
		// and close buttons share one vertical centre with it.
		int searchCenterY = headerY + searchHeightBase / 2;
		int homeBtnH = clampInt(sbBtnH - 2, 16, 28);
		int homeBtnY = searchCenterY - homeBtnH / 2;

		// Home sits in the header row beside the search box rather than in the sidebar stack; each
		// view button only changes the view and rebuilds the grid.
		addRenderableWidget(Button.builder(Component.translatable("musicinterface.player.nav.home"), b -> { view = View.HOME; refreshGrid(); })
				.bounds(sidebarX, homeBtnY, sidebarW, homeBtnH)
				.build());

		// Stacked sidebar buttons sit at sidebarY + i * (height + gap), i from 0 to 4. Playlists
		// and history open their own screens with this screen as parent instead of changing the
		// view.
		addRenderableWidget(Button.builder(Component.translatable("musicinterface.player.nav.favorites"), b -> { view = View.FAVORITES; refreshGrid(); })
				.bounds(sidebarX, sidebarY + (sbBtnH + sbGap) * 0, sidebarW, sbBtnH)
				.build());

		addRenderableWidget(Button.builder(Component.translatable("musicinterface.player.nav.albums"), b -> { view = View.ALBUMS; refreshGrid(); })
				.bounds(sidebarX, sidebarY + (sbBtnH + sbGap) * 1, sidebarW, sbBtnH)
				.build());

		addRenderableWidget(Button.builder(Component.translatable("musicinterface.player.nav.authors"), b -> { view = View.AUTHORS; refreshGrid(); })
				.bounds(sidebarX, sidebarY + (sbBtnH + sbGap) * 2, sidebarW, sbBtnH)
				.build());

		addRenderableWidget(Button.builder(Component.translatable("musicinterface.player.nav.playlists"), b -> mc.setScreen(new PlaylistsScreen(this, playlists, data, scheduler)))
				.bounds(sidebarX, sidebarY + (sbBtnH + sbGap) * 3, sidebarW, sbBtnH)
				.build());

		addRenderableWidget(Button.builder(Component.translatable("musicinterface.player.nav.history"), b -> mc.setScreen(new MusicHistoryScreen(this, data, config, disabled, player, scheduler, history)))
				.bounds(sidebarX, sidebarY + (sbBtnH + sbGap) * 4, sidebarW, sbBtnH)
				.build());

		// View toggle, separated from the main navigation buttons
		int sectionGap = sx(20);
		// The layout toggle sits one section gap below the fifth stacked button; pressing it
		// replaces this screen with a copy in the other mode.
		int toggleBtnY = sidebarY + (sbBtnH + sbGap) * 5 + sectionGap;
		addRenderableWidget(Button.builder(Component.translatable(listMode ? "musicinterface.player.view.list" : "musicinterface.player.view.grid"), b -> mc.setScreen(copyWithListMode(!listMode)))
				.bounds(sidebarX, toggleBtnY, sidebarW, sbBtnH)
				.build());

		int sidebarActionY = toggleBtnY + sbBtnH + sectionGap;
		// Toggles between default and A-Z order for the home view, saves the choice, and updates
		// the label at once instead of waiting for the next tick.
		this.homeSortButton = this.addRenderableWidget(Button.builder(homeSortLabel(), b -> {
			this.homeSortMode = this.homeSortMode == HomeSortMode.DEFAULT ? HomeSortMode.ALPHABETICAL : HomeSortMode.DEFAULT;
			savePlayerPreferences();
			b.setMessage(homeSortLabel());
			refreshGrid();
		}).bounds(sidebarX, sidebarActionY, sidebarW, sbBtnH).build());

		// Play, shuffle and favorites-sort share one block; updateFavoritesActionButtons shows or
		// hides them per view, so their slots stay empty in views that do not use them.
		int groupedActionY = sidebarActionY + sbBtnH + sectionGap;
		this.favoritesPlayButton = this.addRenderableWidget(Button.builder(sidebarPlayLabel(), b -> onSidebarPlayPressed(false)).bounds(sidebarX, groupedActionY, sidebarW, sbBtnH).build());
		this.favoritesShuffleButton = this.addRenderableWidget(Button.builder(sidebarShuffleLabel(), b -> onSidebarPlayPressed(true)).bounds(sidebarX, groupedActionY + sbBtnH + sbGap, sidebarW, sbBtnH).build());
		this.favoritesSortButton = this.addRenderableWidget(Button.builder(favoritesSortLabel(), b -> {
			this.favoritesSortMode = this.favoritesSortMode == FavoritesSortMode.RECENT ? FavoritesSortMode.ALPHABETICAL : FavoritesSortMode.RECENT;
			savePlayerPreferences();
			b.setMessage(favoritesSortLabel());
			refreshGrid();
		}).bounds(sidebarX, groupedActionY + (sbBtnH + sbGap) * 2, sidebarW, sbBtnH).build());

		// Track grid right of the sidebar
		int gridX = panelX + pad + sidebarW + sx(10);
		// The grid fills the space right of the sidebar, between the header and the footer, with
		// sx(30) taken off its height for margins.
		int gridY = panelY + headerH + sx(20);
		int gridW = panelW - (gridX - panelX) - pad;
		int gridH = panelH - headerH - footerH - sx(30);

		// The grid must exist before refreshGrid runs further down, because every set* method
		// writes into it.
		grid = new TrackGridWidget(this, gridX, gridY, gridW, gridH, listMode);
		addRenderableWidget(grid);

		// Playback controls under the grid
		int controlsGap = 8;
		// Seven icons with six gaps: 7*18 + 6*8 = 174 pixels, used to place the now-playing text
		// to the right of the row.
		int controlsW = CONTROL_ICON_SIZE * 7 + controlsGap * 6;
		int controlsX = gridX + 4;
		int controlsTitleY = gridY + gridH + 12;
		// Centres the icon row on a line whose height is the larger of the icon and the font line
		// height.
		int controlsY = controlsTitleY + Math.max(CONTROL_ICON_SIZE, font.lineHeight) / 2 - CONTROL_ICON_SIZE / 2;
		// Acts as play or stop depending on whether the player has a current track; its icon and
		// tooltip are set from the same test in updatePlayControlVisualState.
		this.playControlButton = new TexturedIconButton(controlsX + (CONTROL_ICON_SIZE + controlsGap) * 0, controlsY, CONTROL_ICON_SIZE, CONTROL_ICON_SIZE, BTN_PLAY_OFF, BTN_PLAY_OFF_H, CONTROL_ICON_TEX_SIZE, CONTROL_ICON_TEX_SIZE, () -> {
			if (blockControlsDuringBattle()) return;
			if (player.currentTrack() != null) player.stop();
			else scheduler.playRandomNow();
		});
		addRenderableWidget(this.playControlButton);
		// Unlike the play button, this goes through the scheduler so autoplay is also switched
		// off.
		TexturedIconButton stopButton = new TexturedIconButton(controlsX + (CONTROL_ICON_SIZE + controlsGap) * 1, controlsY, CONTROL_ICON_SIZE, CONTROL_ICON_SIZE, BTN_STOP, BTN_STOP_H, CONTROL_ICON_TEX_SIZE, CONTROL_ICON_TEX_SIZE, () -> {
			if (blockControlsDuringBattle()) return;
			scheduler.stopAndDisableAutoplay();
		});
		stopButton.setTooltip(tooltip("musicinterface.tooltip.stop_music"));
		addRenderableWidget(stopButton);
		TexturedIconButton prevButton = new TexturedIconButton(controlsX + (CONTROL_ICON_SIZE + controlsGap) * 2, controlsY, CONTROL_ICON_SIZE, CONTROL_ICON_SIZE, BTN_PREV, BTN_PREV_H, CONTROL_ICON_TEX_SIZE, CONTROL_ICON_TEX_SIZE, () -> {
			if (blockControlsDuringBattle()) return;
			// With fewer than two history entries there is no previous track and the press does
			// nothing.
			List<TrackData> h = history.list();
			if (h.size() >= 2) scheduler.playCustom(h.get(1)); // h[0] = current, previous = [1]
		});
		prevButton.setTooltip(tooltip("musicinterface.tooltip.previous_track"));
		addRenderableWidget(prevButton);
		TexturedIconButton nextButton = new TexturedIconButton(controlsX + (CONTROL_ICON_SIZE + controlsGap) * 3, controlsY, CONTROL_ICON_SIZE, CONTROL_ICON_SIZE, BTN_NEXT, BTN_NEXT_H, CONTROL_ICON_TEX_SIZE, CONTROL_ICON_TEX_SIZE, () -> {
			if (blockControlsDuringBattle()) return;
			scheduler.skipNow();
		});
		nextButton.setTooltip(tooltip("musicinterface.tooltip.next_track"));
		addRenderableWidget(nextButton);
		// The icon is refreshed right after cycling so the change shows without waiting for the
		// next tick.
		this.loopControlButton = new TexturedIconButton(controlsX + (CONTROL_ICON_SIZE + controlsGap) * 4, controlsY, CONTROL_ICON_SIZE, CONTROL_ICON_SIZE, BTN_LOOP_OFF, BTN_LOOP_OFF_H, CONTROL_ICON_TEX_SIZE, CONTROL_ICON_TEX_SIZE, () -> {
			if (blockControlsDuringBattle()) return;
			scheduler.cycleLoopMode();
			updateLoopControlVisualState();
		});
		addRenderableWidget(this.loopControlButton);
		TexturedIconButton playlistAddButton = new TexturedIconButton(controlsX + (CONTROL_ICON_SIZE + controlsGap) * 5, controlsY, CONTROL_ICON_SIZE, CONTROL_ICON_SIZE, BTN_PLAYLIST_ADD, BTN_PLAYLIST_ADD_H, CONTROL_ICON_TEX_SIZE, CONTROL_ICON_TEX_SIZE, () -> {
			if (blockControlsDuringBattle()) return;
			// Uses the playing track when there is one, otherwise the last track the user touched;
			// onAddTrackToPlaylist reports when both are null.
			TrackData target = player.currentTrack() != null ? player.currentTrack() : playlistContextTrack;
			onAddTrackToPlaylist(target);
		});
		playlistAddButton.setTooltip(tooltip("musicinterface.tooltip.add_to_playlist"));
		addRenderableWidget(playlistAddButton);
		// Unlike the other controls this one has no battle check; onToggleFavorite itself ignores
		// null and synthetic group entries.
		this.favoriteControlButton = new TexturedIconButton(controlsX + (CONTROL_ICON_SIZE + controlsGap) * 6, controlsY, CONTROL_ICON_SIZE, CONTROL_ICON_SIZE, BTN_FAV_OFF, BTN_FAV_OFF_H, CONTROL_ICON_TEX_SIZE, CONTROL_ICON_TEX_SIZE, () -> onToggleFavorite(favoriteTargetTrack()));
		addRenderableWidget(this.favoriteControlButton);

		updatePlayControlVisualState();
		updateLoopControlVisualState();
		updateFavoriteControlVisualState();
		updateTemplateButtonTooltip();

		// Now Playing info to the right of the control buttons.
		nowX = controlsX + controlsW + 12;
		// The now-playing block starts 12 pixels right of the control row, and its width is what
		// remains of the grid width from there.
		nowY = controlsTitleY + 1;
		nowMaxW = gridW - (nowX - gridX);

		// Runs before the search box exists; the null checks in refreshGrid then treat the query
		// as empty.
		refreshGrid();
		updateFavoritesActionButtons();

		// Right side header controls
		int settingsBtnSize = CLOSE_BUTTON_SIZE;
		int gap = 6;

		// Header buttons are placed right to left from the grid's right edge: close, then
		// template, then settings, with 6-pixel gaps.
		int closeX = gridX + gridW - CLOSE_BUTTON_SIZE;
		int closeY = searchCenterY - CLOSE_BUTTON_SIZE / 2;
		int templateX = closeX - gap - TEMPLATE_BUTTON_W;
		int templateY = searchCenterY - TEMPLATE_BUTTON_H / 2;
		int settingsX = templateX - gap - settingsBtnSize;
		int settingsY = searchCenterY - settingsBtnSize / 2;

		// Search in header, left of the settings button
		int searchW = Math.max(60, (settingsX - 6) - searchX);
		search = new EditBox(font, searchX, headerY, searchW, searchHeightBase, Component.translatable("musicinterface.player.search"));
		search.setMaxLength(60);
		search.setHint(Component.translatable("musicinterface.player.search_hint").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
		addRenderableWidget(search);

		TexturedIconButton settingsButton = new TexturedIconButton(settingsX, settingsY, settingsBtnSize, settingsBtnSize, BTN_SETTINGS, BTN_SETTINGS_H, settingsBtnSize, settingsBtnSize, () -> mc.setScreen(new MusicSettingsScreen(this, config, history, scheduler)));
		settingsButton.setTooltip(tooltip("musicinterface.tooltip.settings"));
		addRenderableWidget(settingsButton);

		// The tooltip update is called here again because the call earlier in init ran before this
		// button existed and returned at once.
		this.templateButton = new TexturedIconButton(templateX, templateY, TEMPLATE_BUTTON_W, TEMPLATE_BUTTON_H, BTN_TEMPLATE, BTN_TEMPLATE_H, TEMPLATE_BUTTON_TEX_W, TEMPLATE_BUTTON_TEX_H, this::onTemplateButtonPress);
		updateTemplateButtonTooltip();
		addRenderableWidget(this.templateButton);

		TexturedIconButton closeButton = new TexturedIconButton(closeX, closeY, CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE, CLOSE_ICON, CLOSE_ICON_H, CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE, this::onClose);
		closeButton.setTooltip(tooltip("musicinterface.tooltip.close"));
		addRenderableWidget(closeButton);
	}

	/**
	 * Returns true when the runtime reports battle suspension, after showing a notice in the
	 * action bar (displayClientMessage with true). Callers return right away, so no scheduler call
	 * happens.
	 */
	private boolean blockControlsDuringBattle() {
		if (MusicInterfaceClientRuntime.isBattleSuspended()) {
			if (mc.player != null) {
				mc.player.displayClientMessage(Component.translatable("musicinterface.player.controls_disabled_battle"), true);
			}
			return true;
		}
		return false;
	}

	/**
	 * Scales a design-pixel length by uiScale with rounding; for example sx(55) at scale 0.78 is
	 * round(42.9) = 43.
	 */
	private int sx(int px) {
		return Math.round(px * uiScale);
	}

	private static int clampInt(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Trims a name and turns null or whitespace-only into an empty string, so album and author
	 * names match regardless of surrounding spaces.
	 */
	private static String normKey(String s) {
		return isBlank(s) ? "" : s.trim();
	}

	/**
	 * One int standing for all view state that affects the grid; tick compares it with the last
	 * value to spot changes such as a new album selection or sort mode.
	 */
	private int viewHash() {
		return (view.name() + "|" + selectedAlbum + "|" + selectedAuthor + "|" + homeSortMode.name() + "|" + favoritesSortMode.name()).hashCode();
	}

	/**
	 * Saves the new mode, then copies view, selection, sort modes and context track into a fresh
	 * screen, so the switch keeps the user where they were.
	 */
	private MusicPlayerScreen copyWithListMode(boolean newListMode) {
		this.listMode = newListMode;
		savePlayerPreferences();
		MusicPlayerScreen next = new MusicPlayerScreen(this.data, this.config, this.disabled, this.favorites, this.player, this.scheduler, this.history, this.playlists, newListMode);
		next.view = this.view;
		next.selectedAlbum = this.selectedAlbum;
		next.selectedAuthor = this.selectedAuthor;
		next.homeSortMode = this.homeSortMode;
		next.favoritesSortMode = this.favoritesSortMode;
		next.playlistContextTrack = this.playlistContextTrack;
		return next;
	}

	/**
	 * Anything other than "alphabetical", in any letter case, including a null value, falls back
	 * to the default order.
	 */
	private HomeSortMode configHomeSortMode() {
		return "alphabetical".equalsIgnoreCase(this.config.playerHomeSortMode) ? HomeSortMode.ALPHABETICAL : HomeSortMode.DEFAULT;
	}

	private FavoritesSortMode configFavoritesSortMode() {
		return "alphabetical".equalsIgnoreCase(this.config.playerFavoritesSortMode) ? FavoritesSortMode.ALPHABETICAL : FavoritesSortMode.RECENT;
	}

	/**
	 * Writes all three preferences together in the string form the config-reading methods above
	 * expect, then lets the config sanitize and persist them.
	 */
	private void savePlayerPreferences() {
		this.config.playerListMode = this.listMode;
		this.config.playerHomeSortMode = this.homeSortMode == HomeSortMode.ALPHABETICAL ? "alphabetical" : "default";
		this.config.playerFavoritesSortMode = this.favoritesSortMode == FavoritesSortMode.ALPHABETICAL ? "alphabetical" : "recent";
		this.config.sanitizeAndSave();
	}

	private Component homeSortLabel() {
		return Component.translatable(this.homeSortMode == HomeSortMode.DEFAULT ? "musicinterface.player.home.sort_default" : "musicinterface.player.home.sort_az");
	}

	private Component favoritesSortLabel() {
		return Component.translatable(this.favoritesSortMode == FavoritesSortMode.RECENT ? "musicinterface.player.favorites.sort_recent" : "musicinterface.player.favorites.sort_az");
	}

	/**
	 * A track is hidden only when the hide-disabled option is on and the track is disabled; with
	 * the option off, disabled tracks stay listed.
	 */
	private boolean isTrackVisible(TrackData track) {
		if (track == null) return false;
		return !this.config.hideDisabledTracks || !this.disabled.isDisabled(track.id());
	}

	/**
	 * Builds a copy whose enabled flag comes from the disabled store instead of the loaded data,
	 * so the grid shows the current toggle state; returns null for tracks that must stay hidden.
	 */
	private TrackData toDisplayTrack(TrackData track) {
		if (track == null || !isTrackVisible(track)) return null;
		boolean enabled = !this.disabled.isDisabled(track.id());
		return new TrackData(track.id(), track.title(), track.author(), track.album(), track.sound(), track.cover(), track.duration(), enabled, track.weight());
	}

	/**
	 * Expects q already trimmed and lower-cased; it is matched as a substring of title, author,
	 * album and id joined by spaces, so "rock" matches an album named "Rock Classics".
	 */
	private boolean matchesQuery(TrackData track, String q) {
		if (track == null) return false;
		if (q.isEmpty()) return true;
		String hay = (track.title() + " " + track.author() + " " + track.album() + " " + track.id()).toLowerCase(Locale.ROOT);
		return hay.contains(q);
	}

	/**
	 * Favorite ids come newest first. RECENT keeps that order; the other mode sorts by title and
	 * then author, ignoring case. Ids with no loaded track, ids that fail the query and hidden
	 * tracks are skipped in both.
	 */
	private List<TrackData> currentFavoriteTracks(String q) {
		List<TrackData> out = new ArrayList<>();
		List<String> ids = this.favorites.idsByMostRecent();
		if (this.favoritesSortMode == FavoritesSortMode.RECENT) {
			for (String id : ids) {
				TrackData t = this.data.byId(id);
				if (t == null || !matchesQuery(t, q)) continue;
				TrackData display = toDisplayTrack(t);
				if (display != null) out.add(display);
			}
			return out;
		}

		List<TrackData> alpha = new ArrayList<>();
		for (String id : ids) {
			TrackData t = this.data.byId(id);
			if (t == null || !matchesQuery(t, q)) continue;
			TrackData display = toDisplayTrack(t);
			if (display != null) alpha.add(display);
		}
		alpha.sort(Comparator.comparing((TrackData t) -> t.title() == null ? "" : t.title(), String.CASE_INSENSITIVE_ORDER)
				.thenComparing(t -> t.author() == null ? "" : t.author(), String.CASE_INSENSITIVE_ORDER));
		return alpha;
	}

	/**
	 * Same normalisation as the query built in refreshGrid and tick, so filters built here match
	 * what the grid shows.
	 */
	private String currentQueryNormalized() {
		return this.search == null || this.search.getValue() == null ? "" : this.search.getValue().trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * Rebuilds the real tracks shown by a playable view. The ALBUMS and AUTHORS overviews give an
	 * empty list because their entries are group placeholders, not tracks.
	 */
	private List<TrackData> currentPlayableCollection() {
		String q = currentQueryNormalized();
		List<TrackData> all = (this.data == null || this.data.tracks() == null) ? List.of() : this.data.tracks();
		return switch (this.view) {
			case HOME -> buildHomeTracks(all, q);
			case FAVORITES -> currentFavoriteTracks(q);
			case ALBUM_DETAIL -> buildAlbumDetailTracks(all, q);
			case AUTHOR_DETAIL -> buildAuthorDetailTracks(all, q);
			default -> List.of();
		};
	}

	/**
	 * Key passed to the scheduler to name the collection being played; detail views include the
	 * trimmed group name, e.g. "album:Night Drive".
	 */
	private String currentCollectionSourceKey() {
		return switch (this.view) {
			case HOME -> "home";
			case FAVORITES -> "favorites_view";
			case ALBUM_DETAIL -> "album:" + normKey(this.selectedAlbum);
			case AUTHOR_DETAIL -> "author:" + normKey(this.selectedAuthor);
			default -> "";
		};
	}

	/**
	 * Pulls ids in order, dropping nulls, synthetic "album|" and "author|" entries and repeats.
	 * The contains check is linear, so the cost grows with the square of the list length.
	 */
	private List<String> collectionIds(List<TrackData> tracks) {
		List<String> ids = new ArrayList<>(tracks.size());
		for (TrackData track : tracks) {
			if (track == null || track.id() == null) continue;
			if (track.id().startsWith("album|") || track.id().startsWith("author|")) continue;
			if (!ids.contains(track.id())) ids.add(track.id());
		}
		return ids;
	}

	/**
	 * In DEFAULT mode the data manager's own order is kept; ALPHABETICAL sorts by title and then
	 * author, ignoring case.
	 */
	private List<TrackData> buildHomeTracks(List<TrackData> all, String q) {
		List<TrackData> out = new ArrayList<>();
		for (TrackData t : all) {
			if (t == null || !matchesQuery(t, q)) continue;
			TrackData display = toDisplayTrack(t);
			if (display != null) out.add(display);
		}
		if (this.homeSortMode == HomeSortMode.ALPHABETICAL) {
			out.sort(Comparator.comparing((TrackData t) -> t.title() == null ? "" : t.title(), String.CASE_INSENSITIVE_ORDER)
					.thenComparing(t -> t.author() == null ? "" : t.author(), String.CASE_INSENSITIVE_ORDER));
		}
		return out;
	}

	/**
	 * Matches trimmed album names exactly, so letter case must agree with the selected album, then
	 * sorts the tracks by title.
	 */
	private List<TrackData> buildAlbumDetailTracks(List<TrackData> all, String q) {
		String album = normKey(this.selectedAlbum);
		List<TrackData> out = new ArrayList<>();
		for (TrackData t : all) {
			if (t == null || !normKey(t.album()).equals(album) || !matchesQuery(t, q)) continue;
			TrackData display = toDisplayTrack(t);
			if (display != null) out.add(display);
		}
		out.sort(Comparator.comparing(t -> t.title() == null ? "" : t.title(), String.CASE_INSENSITIVE_ORDER));
		return out;
	}

	private List<TrackData> buildAuthorDetailTracks(List<TrackData> all, String q) {
		String author = normKey(this.selectedAuthor);
		List<TrackData> out = new ArrayList<>();
		for (TrackData t : all) {
			if (t == null || !normKey(t.author()).equals(author) || !matchesQuery(t, q)) continue;
			TrackData display = toDisplayTrack(t);
			if (display != null) out.add(display);
		}
		out.sort(Comparator.comparing(t -> t.title() == null ? "" : t.title(), String.CASE_INSENSITIVE_ORDER));
		return out;
	}

	private void setTracksHome(List<TrackData> all, String q) {
		grid.setTracks(buildHomeTracks(all, q));
	}

	private void setFavorites(String q) {
		grid.setTracks(currentFavoriteTracks(q));
	}

	/**
	 * Groups every loaded track by trimmed album name and lists only albums with at least two
	 * tracks, sorted case-insensitively. This overview applies neither the search query nor the
	 * hidden-track filter.
	 */
	private void setAlbums(List<TrackData> all) {
		List<TrackData> out = new ArrayList<>();
		Map<String, List<TrackData>> byAlbum = new HashMap<>();
		for (TrackData t : all) {
			if (t == null) continue;
			String a = normKey(t.album());
			if (isBlank(a)) continue;
			byAlbum.computeIfAbsent(a, k -> new ArrayList<>()).add(t);
		}
		List<String> keys = new ArrayList<>();
		for (Map.Entry<String, List<TrackData>> e : byAlbum.entrySet()) {
			if (e.getValue().size() >= 2) keys.add(e.getKey());
		}
		keys.sort(String.CASE_INSENSITIVE_ORDER);
		for (String album : keys) {
			List<TrackData> list = byAlbum.get(album);
			TrackData first = list.get(0);
			// Placeholder entry: the id prefix marks it as an album, the author slot carries the
			// localised track count, the cover comes from the album's first track, and it has no
			// sound.
			TrackData synthetic = new TrackData(
					"album|" + album,
					album,
					Component.translatable("musicinterface.common.track_count", list.size()).getString(),
					album,
					null,
					first.cover(),
					"",
					true,
					1
			);
			out.add(synthetic);
		}
		grid.setTracks(out);
	}

	/**
	 * Same grouping as setAlbums but keyed by trimmed author name, again only for authors with two
	 * or more tracks and without query or visibility filtering.
	 */
	private void setAuthors(List<TrackData> all) {
		List<TrackData> out = new ArrayList<>();
		Map<String, List<TrackData>> byAuthor = new HashMap<>();
		for (TrackData t : all) {
			if (t == null) continue;
			String a = normKey(t.author());
			if (isBlank(a)) continue;
			byAuthor.computeIfAbsent(a, k -> new ArrayList<>()).add(t);
		}
		List<String> keys = new ArrayList<>();
		for (Map.Entry<String, List<TrackData>> e : byAuthor.entrySet()) {
			if (e.getValue().size() >= 2) keys.add(e.getKey());
		}
		keys.sort(String.CASE_INSENSITIVE_ORDER);
		for (String author : keys) {
			List<TrackData> list = byAuthor.get(author);
			TrackData first = list.get(0);
			// The album slot is empty here; onPlayTrack and onOpenEntry read the title back as the
			// selected author.
			TrackData synthetic = new TrackData(
					"author|" + author,
					author,
					Component.translatable("musicinterface.common.track_count", list.size()).getString(),
					"",
					null,
					first.cover(),
					"",
					true,
					1
			);
			out.add(synthetic);
		}
		grid.setTracks(out);
	}

	private void setAlbumDetail(List<TrackData> all, String q) {
		grid.setTracks(buildAlbumDetailTracks(all, q));
	}

	private void setAuthorDetail(List<TrackData> all, String q) {
		grid.setTracks(buildAuthorDetailTracks(all, q));
	}

	/**
	 * Chooses the builder for the current view and pushes its result to the grid; it is called
	 * after every view, sort, toggle or favorite change and from tick when inputs differ.
	 */
	public void refreshGrid() {
		String q = (search == null || search.getValue() == null) ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
		List<TrackData> all = (data == null || data.tracks() == null) ? List.of() : data.tracks();
		if (view == View.HOME) {
			setTracksHome(all, q);
		} else if (view == View.FAVORITES) {
			setFavorites(q);
		} else if (view == View.ALBUMS) {
			setAlbums(all);
		} else if (view == View.AUTHORS) {
			setAuthors(all);
		} else if (view == View.ALBUM_DETAIL) {
			setAlbumDetail(all, q);
		} else if (view == View.AUTHOR_DETAIL) {
			setAuthorDetail(all, q);
		}
	}

	/**
	 * Refreshes button state every tick, then rebuilds the grid only if the query, track count,
	 * view state or favorites snapshot changed, so typing in the search box updates the list
	 * within a tick.
	 */
	@Override
	public void tick() {
		super.tick();
		updatePlayControlVisualState();
		updateLoopControlVisualState();
		updateFavoriteControlVisualState();
		updateTemplateButtonTooltip();
		updateFavoritesActionButtons();
		String q = (search == null || search.getValue() == null) ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
		int trackCount = (data == null || data.tracks() == null) ? 0 : data.tracks().size();
		int vh = viewHash();
		long favoritesHash = this.favorites.snapshotHash();
		// Track count, not content, is checked, so a data change that keeps the same count does
		// not trigger a rebuild here.
		if (!q.equals(lastQuery) || trackCount != lastTrackCount || vh != lastViewHash || favoritesHash != lastFavoritesHash) {
			lastQuery = q;
			lastTrackCount = trackCount;
			lastViewHash = vh;
			lastFavoritesHash = favoritesHash;
			refreshGrid();
		}
	}

	/**
	 * Lit play icon with a stop tooltip while a track is current; otherwise the off icon with a
	 * play-random tooltip, matching what a press would do.
	 */
	private void updatePlayControlVisualState() {
		if (playControlButton == null) return;
		boolean active = player.currentTrack() != null;
		if (active) {
			playControlButton.setTextures(BTN_PLAY, BTN_PLAY_H);
			playControlButton.setTooltip(tooltip("musicinterface.tooltip.stop_current_track"));
		} else {
			playControlButton.setTextures(BTN_PLAY_OFF, BTN_PLAY_OFF_H);
			playControlButton.setTooltip(tooltip("musicinterface.tooltip.play_random_track"));
		}
	}

	/**
	 * Shows the favorite state of the playing or context track and disables the button when there
	 * is no target or the target is a group placeholder.
	 */
	private void updateFavoriteControlVisualState() {
		if (favoriteControlButton == null) return;
		TrackData target = favoriteTargetTrack();
		boolean fav = isTrackFavorite(target);
		favoriteControlButton.setTextures(fav ? BTN_FAV_ON : BTN_FAV_OFF, fav ? BTN_FAV_ON_H : BTN_FAV_OFF_H);
		favoriteControlButton.active = target != null && target.id() != null && !target.id().startsWith("album|") && !target.id().startsWith("author|");
		favoriteControlButton.setTooltip(tooltip(fav ? "musicinterface.tooltip.remove_from_favorites" : "musicinterface.tooltip.add_to_favorites"));
	}

	/**
	 * One texture pair and tooltip per scheduler loop mode; the switch covers the three modes OFF,
	 * PLAYLIST and TRACK.
	 */
	private void updateLoopControlVisualState() {
		if (loopControlButton == null) return;
		switch (scheduler.loopMode()) {
			case OFF -> {
				loopControlButton.setTextures(BTN_LOOP_OFF, BTN_LOOP_OFF_H);
				loopControlButton.setTooltip(tooltip("musicinterface.tooltip.loop_mode_off"));
			}
			case PLAYLIST -> {
				loopControlButton.setTextures(BTN_LOOP_ON, BTN_LOOP_ON_H);
				loopControlButton.setTooltip(tooltip("musicinterface.tooltip.loop_mode_playlist"));
			}
			case TRACK -> {
				loopControlButton.setTextures(BTN_LOOP_ON_SOLO, BTN_LOOP_ON_SOLO_H);
				loopControlButton.setTooltip(tooltip("musicinterface.tooltip.loop_mode_track"));
			}
		}
	}

	/**
	 * Home sort shows only on HOME; play and shuffle show on FAVORITES and both detail views and
	 * are enabled only when the current filtered collection has an id; favorites sort shows only
	 * on FAVORITES and needs more than one favorite in total.
	 */
	private void updateFavoritesActionButtons() {
		boolean favoritesView = this.view == View.FAVORITES;
		boolean collectionView = favoritesView || this.view == View.ALBUM_DETAIL || this.view == View.AUTHOR_DETAIL;
		int favoritesCount = this.favorites.size();
		// Rebuilds the whole playable collection on every call, and this method runs both each
		// tick and each frame.
		int collectionCount = collectionIds(currentPlayableCollection()).size();
		if (this.homeSortButton != null) {
			boolean homeView = this.view == View.HOME;
			int homeCount = (this.data == null || this.data.tracks() == null) ? 0 : this.data.tracks().size();
			this.homeSortButton.visible = homeView;
			this.homeSortButton.active = homeCount > 1;
			this.homeSortButton.setMessage(homeSortLabel());
		}
		if (this.favoritesPlayButton != null) {
			this.favoritesPlayButton.visible = collectionView;
			this.favoritesPlayButton.active = collectionCount > 0;
			this.favoritesPlayButton.setMessage(sidebarPlayLabel());
		}
		if (this.favoritesShuffleButton != null) {
			this.favoritesShuffleButton.visible = collectionView;
			this.favoritesShuffleButton.active = collectionCount > 0;
			this.favoritesShuffleButton.setMessage(sidebarShuffleLabel());
		}
		if (this.favoritesSortButton != null) {
			this.favoritesSortButton.visible = favoritesView;
			this.favoritesSortButton.active = favoritesCount > 1;
			this.favoritesSortButton.setMessage(favoritesSortLabel());
		}
	}

	/**
	 * Holding Shift switches the template button to a longer tooltip; the check repeats each tick
	 * and frame so the text follows the key state.
	 */
	private void updateTemplateButtonTooltip() {
		if (templateButton == null) return;
		if (hasShiftDown()) {
			templateButton.setTooltip(tooltip("musicinterface.tooltip.template_details"));
		} else {
			templateButton.setTooltip(tooltip("musicinterface.tooltip.template_short"));
		}
	}

	/**
	 * Any Throwable from pack generation is caught and its message shown in chat instead of
	 * reaching the screen; on success the resulting path is shown.
	 */
	private void onTemplateButtonPress() {
		try {
			Path path = TemplatePackGenerator.generateOrUpdateTemplatePack();
			if (mc.player != null) {
				mc.player.displayClientMessage(Component.translatable("musicinterface.player.template_updated", path), false);
			}
		} catch (Throwable t) {
			if (mc.player != null) {
				mc.player.displayClientMessage(Component.translatable("musicinterface.player.template_error", t.getMessage()), false);
			}
		}
	}

	private TrackData favoriteTargetTrack() {
		return player.currentTrack() != null ? player.currentTrack() : this.playlistContextTrack;
	}

	/**
	 * Favorites view and any other view use the favorites wording; only the detail views get album
	 * or author labels.
	 */
	private Component sidebarPlayLabel() {
		return switch (this.view) {
			case ALBUM_DETAIL -> Component.translatable("musicinterface.player.album.play");
			case AUTHOR_DETAIL -> Component.translatable("musicinterface.player.author.play");
			default -> Component.translatable("musicinterface.player.favorites.play_all");
		};
	}

	private Component sidebarShuffleLabel() {
		return switch (this.view) {
			case ALBUM_DETAIL -> Component.translatable("musicinterface.player.album.shuffle");
			case AUTHOR_DETAIL -> Component.translatable("musicinterface.player.author.shuffle");
			default -> Component.translatable("musicinterface.player.favorites.shuffle");
		};
	}

	/**
	 * Plays the filtered collection in its displayed order or shuffled. Favorites go through their
	 * own scheduler call; detail views pass the source key and the first listed track. The first
	 * listed track becomes the context track even when shuffling.
	 */
	private void onSidebarPlayPressed(boolean shuffle) {
		if (blockControlsDuringBattle()) return;
		List<TrackData> tracks = currentPlayableCollection();
		List<String> ids = collectionIds(tracks);
		// An empty id list gets a chat message whose wording depends on whether the favorites view
		// was active.
		if (ids.isEmpty()) {
			if (mc.player != null) {
				mc.player.displayClientMessage(Component.translatable(this.view == View.FAVORITES ? "musicinterface.player.no_favorite_tracks" : "musicinterface.player.no_tracks_in_collection"), false);
			}
			return;
		}
		if (this.view == View.FAVORITES) {
			scheduler.playFavoritesNow(ids, shuffle);
		} else {
			scheduler.playCollectionNow(currentCollectionSourceKey(), ids, shuffle, tracks.get(0));
		}
		this.playlistContextTrack = tracks.get(0);
	}

	/**
	 * States are refreshed again right before drawing so icons match the player even between
	 * ticks.
	 */
	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
		updatePlayControlVisualState();
		updateLoopControlVisualState();
		updateFavoriteControlVisualState();
		updateTemplateButtonTooltip();
		updateFavoritesActionButtons();

		// In-game: translucent dark overlay instead of the default background.
		if (mc.level == null) {
			renderBackground(g, mouseX, mouseY, pt);
		} else {
			g.fill(0, 0, width, height, 0xA0000000);
		}

		super.render(g, mouseX, mouseY, pt);

		// Title
		Component title = Component.translatable("musicinterface.player.title");
		if (this.view == View.FAVORITES) title = Component.translatable("musicinterface.player.title.favorites");
		if (this.view == View.ALBUM_DETAIL && !isBlank(this.selectedAlbum)) title = Component.translatable("musicinterface.player.title.album", this.selectedAlbum);
		if (this.view == View.AUTHOR_DETAIL && !isBlank(this.selectedAuthor)) title = Component.translatable("musicinterface.player.title.author", this.selectedAuthor);
		g.drawCenteredString(font, title, panelX + panelW / 2, panelY + sx(18), 0xFFFFFF);

		renderNowPlaying(g, player.currentTrack());
	}

	/**
	 * While battle suspension is active only a notice is drawn. Otherwise nothing is drawn when no
	 * track is playing or there is no width left. The cover falls back to a bundled image when the
	 * track has none.
	 */
	private void renderNowPlaying(GuiGraphics g, TrackData s) {
		if (MusicInterfaceClientRuntime.isBattleSuspended()) {
			g.drawString(font, Component.translatable("musicinterface.player.battle_in_progress").getString(), nowX, nowY, 0xFFFFFF, false);
			return;
		}
		if (nowMaxW <= 0) return;
		if (s == null) return;
		int coverSize = sx(NOW_PLAYING_COVER_SIZE);
		int infoGap = sx(NOW_PLAYING_INFO_GAP);
		int sectionGap = sx(NOW_PLAYING_SECTION_GAP);
		int coverX = nowX;
		int coverY = nowY;
		int textX = coverX + coverSize + infoGap;
		// Width left for the text lines beside the cover, kept at least 1 so the scroll maths
		// never works with zero or negative space.
		int textW = Math.max(1, nowMaxW - coverSize - infoGap);
		ResourceLocation cover = s.cover() != null ? s.cover() : ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/fallback_cover.png");
		g.blit(cover, coverX, coverY, 0.0F, 0.0F, coverSize, coverSize, coverSize, coverSize);

		String playingPrefix = Component.translatable("musicinterface.player.now_playing_prefix").getString();
		String title = s.title() == null ? "" : s.title();
		String headerText = playingPrefix + title;
		int lineY = coverY;
		renderScrollingSongTitle(g, headerText, textX, lineY, textW, 0xFFFFFF);
		// Each drawn line moves down one font line plus one pixel; blank author or album lines are
		// skipped and leave no gap.
		lineY += font.lineHeight + 1;

		String author = s.author() == null ? "" : s.author();
		if (!author.isBlank()) {
			renderScrollingSongTitle(g, author, textX, lineY, textW, 0xC9D3E0);
			lineY += font.lineHeight + 1;
		}

		String album = s.album() == null ? "" : s.album();
		if (!album.isBlank()) {
			renderScrollingSongTitle(g, album, textX, lineY, textW, 0xAAB7C8);
		}

		// The up-next line goes below whichever is lower, the cover or the text block, and uses
		// the full block width rather than the narrower text column.
		int queueY = Math.max(coverY + coverSize, lineY + font.lineHeight) + sectionGap;
		// Asks for at most two upcoming tracks; entries without a title are dropped, and the rest
		// are joined with " | ".
		List<TrackData> upcoming = scheduler.upcomingTracks(2);
		if (!upcoming.isEmpty()) {
			List<String> queueTitles = new ArrayList<>();
			for (TrackData track : upcoming) {
				if (track == null || track.title() == null || track.title().isBlank()) continue;
				queueTitles.add(track.title());
			}
			if (!queueTitles.isEmpty()) {
				String queueText = Component.translatable("musicinterface.player.up_next_prefix", String.join(" | ", queueTitles)).getString();
				renderScrollingSongTitle(g, queueText, nowX, queueY, nowMaxW, 0x97A5B8);
			}
		}
	}

	/**
	 * Text that fits is drawn once. Longer text scrolls left at 15 pixels per second in a loop of
	 * text width plus gap; e.g. width 200 with gap 14 gives a 214-pixel loop lasting about 14.27
	 * seconds.
	 */
	private void renderScrollingSongTitle(GuiGraphics g, String songTitle, int x, int y, int availableWidth, int color) {
		if (songTitle.isEmpty()) return;
		int textWidth = font.width(songTitle);
		if (textWidth <= availableWidth) {
			g.drawString(font, songTitle, x, y, color, false);
			return;
		}

		// Marquee: two copies scrolled left, separated by a gap
		int gap = sx(NOW_PLAYING_SCROLL_GAP);
		int loopWidth = textWidth + gap;
		double speed = 15.0D; // pixels per second
		double loopDurationMs = (loopWidth / speed) * 1000.0D;
		// The wall-clock time modulo the loop length, converted to pixels, gives an offset from 0
		// up to the loop width, so the position depends only on time and needs no stored state.
		double t = (System.currentTimeMillis() % loopDurationMs) * speed / 1000.0D;
		int offset = -Mth.floor(t);

		g.drawString(font, songTitle, x + offset, y, color, false);
		// The second copy starts exactly one loop width later, so when the first has scrolled
		// fully off the second sits where the first began and the jump back is invisible.
		g.drawString(font, songTitle, x + offset + loopWidth, y, color, false);
	}

	/**
	 * Returning false means opening this screen does not pause a singleplayer world.
	 */
	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Package-private callbacks such as this one are for same-package widgets, like the grid that
	 * receives this screen. Placeholder entries cannot be disabled, and the grid is rebuilt so
	 * hidden-track filtering applies at once.
	 */
	void onToggleTrack(TrackData t, boolean enabled) {
		if (t == null) return;
		if (t.id() != null && (t.id().startsWith("album|") || t.id().startsWith("author|"))) return;
		disabled.setDisabled(t.id(), !enabled);
		refreshGrid();
	}

	/**
	 * Enable toggles appear only in the home view, where every loaded track is listed.
	 */
	boolean shouldShowTrackEnabledToggle() {
		return this.view == View.HOME;
	}

	/**
	 * Compares by id rather than object, because grid entries are copies built by toDisplayTrack.
	 */
	boolean isTrackPlaying(TrackData t) {
		return t != null && t.id() != null && player.currentTrack() != null && player.currentTrack().id() != null && t.id().equals(player.currentTrack().id());
	}

	boolean isTrackFavorite(TrackData t) {
		return t != null && t.id() != null && this.favorites.isFavorite(t.id());
	}

	/**
	 * Toggles the stored favorite, remembers the track as context, and redraws both the control
	 * icon and the grid so the favorites view reflects the change.
	 */
	void onToggleFavorite(TrackData t) {
		if (t == null || t.id() == null) return;
		if (t.id().startsWith("album|") || t.id().startsWith("author|")) return;
		this.favorites.toggle(t.id());
		this.playlistContextTrack = t;
		updateFavoriteControlVisualState();
		refreshGrid();
	}

	/**
	 * A group placeholder opens its detail view. A real track plays only when custom music is
	 * enabled and no battle blocks it; if it is in the current collection the whole collection
	 * plays from it, otherwise it plays alone.
	 */
	void onPlayTrack(TrackData t) {
		if (t == null) return;
		if (t.id() != null && t.id().startsWith("album|")) {
			// The placeholder's title is the trimmed album key, so buildAlbumDetailTracks matches
			// it exactly.
			selectedAlbum = t.title();
			view = View.ALBUM_DETAIL;
			refreshGrid();
			return;
		}
		if (t.id() != null && t.id().startsWith("author|")) {
			selectedAuthor = t.title();
			view = View.AUTHOR_DETAIL;
			refreshGrid();
			return;
		}
		if (!config.customMusicEnabled) {
			if (mc.player != null) mc.player.displayClientMessage(Component.translatable("musicinterface.player.custom_music_disabled"), false);
			return;
		}
		if (blockControlsDuringBattle()) return;
		this.playlistContextTrack = t;
		List<TrackData> collection = currentPlayableCollection();
		List<String> ids = collectionIds(collection);
		if (!ids.isEmpty() && ids.contains(t.id())) {
			scheduler.playCollectionNow(currentCollectionSourceKey(), ids, false, t);
		} else {
			scheduler.playCustom(t);
		}
	}

	/**
	 * Opens the assignment screen with this screen as parent; a null track shows a notice in chat
	 * instead.
	 */
	void onAddTrackToPlaylist(TrackData t) {
		if (blockControlsDuringBattle()) return;
		if (t == null) {
			if (mc.player != null) mc.player.displayClientMessage(Component.translatable("musicinterface.player.no_track_selected"), false);
			return;
		}
		this.playlistContextTrack = t;
		mc.setScreen(new PlaylistAssignScreen(this, playlists, t));
	}

	/**
	 * Opening a group switches to its detail view like onPlayTrack does; opening a real track only
	 * makes it the context track, without playing it.
	 */
	void onOpenEntry(TrackData t) {
		if (t == null || t.id() == null) return;
		if (t.id().startsWith("album|")) {
			selectedAlbum = t.title();
			view = View.ALBUM_DETAIL;
			refreshGrid();
			return;
		}
		if (t.id().startsWith("author|")) {
			selectedAuthor = t.title();
			view = View.AUTHOR_DETAIL;
			refreshGrid();
			return;
		}
		this.playlistContextTrack = t;
	}

	/**
	 * Picks the largest scale at which the design panel fits both dimensions, capped at 1 and then
	 * at MAX_UI_SCALE, and centres the panel. For 640x360 the scale is 360/602 ≈ 0.598, giving a
	 * 543x360 panel at x 48; for 1280x720 the cap applies, giving 708x470.
	 */
	private void recalcPanel() {
		float sx = width / (float) DESIGN_W;
		float sy = height / (float) DESIGN_H;
		float s = Math.min(sx, sy);
		s = Math.min(1.0f, s);
		s = Math.min(MAX_UI_SCALE, s);

		panelW = Math.round(DESIGN_W * s);
		panelH = Math.round(DESIGN_H * s);
		panelX = (width - panelW) / 2;
		panelY = (height - panelH) / 2;
		uiScale = s;
	}
}
