/*
 * Shows the play history as a track grid on a dimmed full-screen overlay, with a back button that
 * returns to the parent screen. init sizes a centered panel, places the back button at its
 * top-left, and fills a TrackGridWidget below it from history.list(). Because the grid is filled
 * in init, it shows the history as it stood when the screen was built or last re-initialized. The
 * game keeps running while the screen is open.
 */
package net.eldabex.musicinterface.client.gui;

import net.eldabex.musicinterface.client.config.DisabledTracksStore;
import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.data.MusicDataManager;
import net.eldabex.musicinterface.client.player.MusicHistory;
import net.eldabex.musicinterface.client.player.MusicPlayer;
import net.eldabex.musicinterface.client.player.MusicScheduler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MusicHistoryScreen extends Screen {
	private final Screen parent;
	private final Minecraft mc = Minecraft.getInstance();

	private final MusicDataManager data;
	private final MusicInterfaceConfig config;
	private final DisabledTracksStore disabled;
	private final MusicPlayer player;
	private final MusicScheduler scheduler;
	private final MusicHistory history;

	private TrackGridWidget grid;

	public MusicHistoryScreen(Screen parent, MusicDataManager data, MusicInterfaceConfig config, DisabledTracksStore disabled, MusicPlayer player, MusicScheduler scheduler, MusicHistory history) {
		super(Component.translatable("musicinterface.history.screen.title"));
		this.parent = parent;
		this.data = data;
		this.config = config;
		this.disabled = disabled;
		this.player = player;
		this.scheduler = scheduler;
		this.history = history;
	}

	@Override
	protected void init() {
		// The panel is capped at 980x520 and otherwise keeps a 20 px margin on each side. For
		// example, width 800 gives panelW 760 and panelX 20.
		int panelW = Math.min(980, width - 40);
		int panelH = Math.min(520, height - 40);
		int panelX = (width - panelW) / 2;
		int panelY = (height - panelH) / 2;

		addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.back"), b -> mc.setScreen(parent))
			.bounds(panelX + 10, panelY + 8, 60, 18)
			.build());

		// The parent must be a MusicPlayerScreen; any other parent makes this cast throw as soon
		// as init runs. The grid starts 36 px below the panel top, leaving room for the back
		// button row.
		grid = new TrackGridWidget((MusicPlayerScreen) parent, panelX + 10, panelY + 36, panelW - 20, panelH - 50, true, false);
		addRenderableWidget(grid);

		// Each run of init creates a new grid and reloads it from the current history list.
		grid.setTracks(history.list());
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// The translucent black fill is drawn before super.render, so the widgets appear above the
		// dimming.
		g.fill(0, 0, width, height, 0xAA000000);
		super.render(g, mouseX, mouseY, partialTick);
		g.drawCenteredString(font, Component.translatable("musicinterface.history.title"), width / 2, 16, 0xFFFFFF);
	}

	@Override
	public boolean isPauseScreen() { return false; }
}
