/*
 * Shows one playlist's tracks in pages of 12. Each track row has buttons to play it, move it up,
 * move it down or remove it. Top buttons play the whole playlist in order or shuffled through
 * MusicScheduler and then return to the parent. The page index is the only mutable state. Each
 * change builds a new instance with a page number, and its init clamps that page to the resolved
 * track count. Track ids are resolved through MusicDataManager; ids with no track data are
 * skipped. If the playlist no longer exists, init goes straight back to the parent.
 */
package net.eldabex.musicinterface.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.eldabex.musicinterface.client.data.MusicDataManager;
import net.eldabex.musicinterface.client.data.TrackData;
import net.eldabex.musicinterface.client.player.MusicScheduler;
import net.eldabex.musicinterface.client.playlist.Playlist;
import net.eldabex.musicinterface.client.playlist.PlaylistManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PlaylistTracksScreen extends Screen {
    /**
     * This is the number of rows per page. Rows start at panelY + 40 and are 24 px apart, so 12
     * rows end at panelY + 324.
     */
    private static final int PAGE_SIZE = 12;

    private final Minecraft mc = Minecraft.getInstance();
    private final Screen parent;
    private final PlaylistManager playlists;
    private final MusicDataManager data;
    private final MusicScheduler scheduler;
    private final String playlistId;
    private int page;

    public PlaylistTracksScreen(Screen parent, PlaylistManager playlists, MusicDataManager data, MusicScheduler scheduler, String playlistId) {
        this(parent, playlists, data, scheduler, playlistId, 0);
    }

    public PlaylistTracksScreen(Screen parent, PlaylistManager playlists, MusicDataManager data, MusicScheduler scheduler, String playlistId, int page) {
        super(Component.translatable("musicinterface.playlist_tracks.screen.title"));
        this.parent = parent;
        this.playlists = playlists;
        this.data = data;
        this.scheduler = scheduler;
        this.playlistId = playlistId;
        // A negative page becomes 0. The upper bound is only known in init, once the tracks are
        // resolved.
        this.page = Math.max(0, page);
    }

    @Override
    protected void init() {
        Playlist playlist = this.playlists.byId(this.playlistId);
        // The playlist may be gone, for example after deletion. The screen then returns to the
        // parent without adding any widgets.
        if (playlist == null) {
            this.mc.setScreen(this.parent);
            return;
        }

        int panelW = Math.min(900, this.width - 40);
        int panelH = Math.min(560, this.height - 40);
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.back"), b -> this.mc.setScreen(this.parent))
                .bounds(panelX + 10, panelY + 8, 60, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.playlist_tracks.play_ordered"), b -> {
                    this.scheduler.playPlaylistNow(this.playlistId, false);
                    this.mc.setScreen(this.parent);
                }).bounds(panelX + 80, panelY + 8, 100, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.playlist_tracks.play_shuffle"), b -> {
                    this.scheduler.playPlaylistNow(this.playlistId, true);
                    this.mc.setScreen(this.parent);
                }).bounds(panelX + 184, panelY + 8, 100, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.previous_page"), b -> {
                    if (this.page > 0) {
                        this.page--;
                        this.refresh();
                    }
                }).bounds(panelX + 10, panelY + panelH - 28, 20, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.next_page"), b -> {
                    // This bound counts every stored id, including ids with no track data. For
                    // example, 25 ids give (24) / 12 = 2, so pages run 0 to 2. With 0 ids, -1 / 12
                    // truncates to 0. init clamps again against the resolved tracks after the
                    // refresh.
                    int maxPage = Math.max(0, (playlist.trackIds.size() - 1) / PAGE_SIZE);
                    if (this.page < maxPage) {
                        this.page++;
                        this.refresh();
                    }
                }).bounds(panelX + 34, panelY + panelH - 28, 20, 20)
                .build());

        List<TrackData> tracks = new ArrayList<>();
        for (String id : playlist.trackIds) {
            TrackData t = this.data.byId(id);
            if (t != null) {
                tracks.add(t);
            }
        }

        // Clamping matters after a removal. For example, going from 25 tracks to 24 while on page
        // 2 gives maxPage (23) / 12 = 1, so page drops to 1.
        int maxPage = Math.max(0, (tracks.size() - 1) / PAGE_SIZE);
        if (this.page > maxPage) {
            this.page = maxPage;
        }

        // For example, page 1 with 20 tracks gives from 12 and to 20, which is 8 rows.
        int from = this.page * PAGE_SIZE;
        int to = Math.min(tracks.size(), from + PAGE_SIZE);
        int listX = panelX + 10;
        int listY = panelY + 40;
        int rowW = panelW - 20;
        int actionW = 44;
        int gap = 4;
        // Three 44 px action buttons, each with a 4 px gap, take 144 px. For example, with panelW
        // 900, rowW is 880 and playW is 736.
        int playW = rowW - (actionW + gap) * 3;

        for (int i = from; i < to; i++) {
            final int absoluteIndex = i;
            TrackData t = tracks.get(i);
            int row = i - from;
            int y = listY + row * 24;
            // These flags use the index in the whole list, not the page. The first row of page 1
            // can still move up onto page 0.
            boolean canMoveUp = i > 0;
            boolean canMoveDown = i < tracks.size() - 1;

            this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.playlist_tracks.play_track", safe(t.title())), b -> this.scheduler.playCustom(t))
                    .bounds(listX, y, playW, 20)
                    .build());
            this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.playlist_tracks.move_up"), b -> {
                        this.playlists.moveTrack(this.playlistId, t.id(), -1);
                        // The page is computed from the track's new index, so the view follows it.
                        // For example, moving up from index 12 gives 11, which is page 0.
                        this.refreshKeepSelection(absoluteIndex - 1);
                    }).bounds(listX + playW + gap, y, actionW, 20)
                    .build()).active = canMoveUp;
            this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.playlist_tracks.move_down"), b -> {
                        this.playlists.moveTrack(this.playlistId, t.id(), 1);
                        this.refreshKeepSelection(absoluteIndex + 1);
                    }).bounds(listX + playW + gap + actionW + gap, y, actionW, 20)
                    .build()).active = canMoveDown;
            this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.playlist_tracks.remove"), b -> {
                        this.playlists.removeTrack(this.playlistId, t.id());
                        // This rebuilds the same page. If the removal empties the last page, init
                        // clamps the page back.
                        this.refresh();
                    }).bounds(listX + playW + gap + (actionW + gap) * 2, y, actionW, 20)
                    .build());
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private void refresh() {
        this.mc.setScreen(new PlaylistTracksScreen(this.parent, this.playlists, this.data, this.scheduler, this.playlistId, this.page));
    }

    private void refreshKeepSelection(int absoluteIndex) {
        // The page holding the index is index / 12. For example, index 24 gives page 2.
        int targetPage = Math.max(0, absoluteIndex / PAGE_SIZE);
        this.mc.setScreen(new PlaylistTracksScreen(this.parent, this.playlists, this.data, this.scheduler, this.playlistId, targetPage));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, 0xAA000000);
        // The title is rebuilt every frame, so a renamed playlist shows its current name. If the
        // playlist is missing, a generic title is shown instead.
        Playlist playlist = this.playlists.byId(this.playlistId);
        Component title = playlist == null
                ? Component.translatable("musicinterface.playlist_tracks.title")
                : Component.translatable("musicinterface.playlist_tracks.title.with_name", playlist.name);
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, title, this.width / 2, 16, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
