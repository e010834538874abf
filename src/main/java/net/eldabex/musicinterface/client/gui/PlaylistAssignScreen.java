/*
 * Lets the player add one track to playlists or remove it from them, or create a playlist and add
 * the track in one step. init centres a panel of at most 700x520 and puts a row of controls at the
 * top: Back, a name box and a create-and-add button. Below that row it adds one toggle button per
 * playlist. Every change goes through PlaylistManager, and then the screen replaces itself with a
 * new instance, so the button labels are rebuilt from current state. The same parent is handed to
 * each new instance, so Back always returns to the screen that first opened this one.
 */
package net.eldabex.musicinterface.client.gui;

import java.util.List;

import net.eldabex.musicinterface.client.data.TrackData;
import net.eldabex.musicinterface.client.playlist.Playlist;
import net.eldabex.musicinterface.client.playlist.PlaylistManager;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PlaylistAssignScreen extends Screen {
    private static final int TITLE_Y = 14;
    private static final int TRACK_Y = 28;
    private static final int CONTROLS_TOP_MARGIN = 48;

    private final Minecraft mc = Minecraft.getInstance();
    private final Screen parent;
    private final PlaylistManager playlists;
    private final TrackData track;
    private EditBox createBox;

    public PlaylistAssignScreen(Screen parent, PlaylistManager playlists, TrackData track) {
        super(Component.translatable("musicinterface.playlist_assign.screen.title"));
        this.parent = parent;
        this.playlists = playlists;
        this.track = track;
    }

    @Override
    protected void init() {
        int panelW = Math.min(700, this.width - 40);
        int panelH = Math.min(520, this.height - 40);
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;
        // Keeps the control row at y 48 or lower, below the title (y 14) and the track line (y 28)
        // drawn in render. For example, with a height of 600, panelH is 520 and panelY is 40, so
        // controlsY is max(48, 48) = 48.
        int controlsY = Math.max(panelY + 8, CONTROLS_TOP_MARGIN);

        this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.back"), b -> this.mc.setScreen(this.parent))
                .bounds(panelX + 10, controlsY, 60, 20)
                .build());

        this.createBox = new EditBox(this.font, panelX + 80, controlsY, 220, 20, Component.translatable("musicinterface.playlist_assign.new_playlist"));
        this.createBox.setMaxLength(40);
        this.createBox.setHint(Component.translatable("musicinterface.playlist_assign.new_playlist_hint").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        this.addRenderableWidget(this.createBox);

        this.addRenderableWidget(Button.builder(Component.translatable("musicinterface.playlist_assign.create_add"), b -> {
                    Playlist p = this.playlists.createPlaylist(this.createBox.getValue());
                    // A null result means no playlist was created, so the track is not added and
                    // the typed name stays in the box.
                    if (p != null) {
                        this.playlists.addTrack(p.id, this.track.id());
                        this.createBox.setValue("");
                        this.refresh();
                    }
                }).bounds(panelX + 306, controlsY, 100, 20)
                .build());

        List<Playlist> all = this.playlists.playlists();
        int listX = panelX + 10;
        int listY = controlsY + 32;
        int rowW = panelW - 20;
        // Rows are 24 px apart. For example, with panelY 40 and panelH 520, listY is 80 and the
        // limit is 550. Row 18 ends at 532 and fits, but row 19 would end at 556, so 19 rows show
        // and the rest are left out.
        for (int i = 0; i < all.size(); i++) {
            Playlist p = all.get(i);
            int y = listY + i * 24;
            if (y + 20 > panelY + panelH - 10) {
                break;
            }
            // The label is fixed when the button is built, so it shows whether the playlist held
            // the track at init time.
            boolean has = this.playlists.containsTrack(p.id, this.track.id());
            Component line = Component.translatable(has ? "musicinterface.playlist_assign.remove_prefix" : "musicinterface.playlist_assign.add_prefix", p.name);
            this.addRenderableWidget(Button.builder(line, b -> {
                        this.playlists.toggleTrack(p.id, this.track.id());
                        // The screen is rebuilt so this row's label switches between the add and
                        // remove prefixes.
                        this.refresh();
                    }).bounds(listX, y, rowW, 20)
                    .build());
        }
    }

    private void refresh() {
        // A fresh instance runs init again, which re-reads the playlists and their membership of
        // the track.
        this.mc.setScreen(new PlaylistAssignScreen(this.parent, this.playlists, this.track));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The translucent black backdrop is drawn before super.render, so the widgets paint on top
        // of it.
        g.fill(0, 0, this.width, this.height, 0xAA000000);
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, Component.translatable("musicinterface.playlist_assign.title"), this.width / 2, TITLE_Y, 0xFFFFFF);
        g.drawCenteredString(
                this.font,
                Component.translatable("musicinterface.playlist_assign.track_line", safe(this.track.title()), safe(this.track.author())),
                this.width / 2,
                TRACK_Y,
                0xCCCCCC
        );
    }

    private static String safe(String value) {
        // A null title or author becomes an empty string, so the translation arguments are never
        // null.
        return value == null ? "" : value;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

}
