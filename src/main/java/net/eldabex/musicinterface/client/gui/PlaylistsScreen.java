/*
 * Shows the user's playlists as a paged grid of cards with a text filter, a toolbar, and per-card
 * controls to play a playlist or add the current track to it. init sizes the panel, toolbar,
 * search box and grid from the window size and a clamped scale, then recalcCardLayout fixes the
 * card size and gap that columns, rows and pageSize read. Every frame, render and mouseClicked
 * both call visibleCards, which filters playlists by the live search text and lays out the current
 * page, so hit tests always match what is drawn. Actions that change playlist data or the page
 * replace the screen with a new instance through refresh, carrying over the selection, page and
 * search text.
 */
package net.eldabex.musicinterface.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.eldabex.musicinterface.client.MusicInterfaceClient;
import net.eldabex.musicinterface.client.data.MusicDataManager;
import net.eldabex.musicinterface.client.data.TrackData;
import net.eldabex.musicinterface.client.player.MusicScheduler;
import net.eldabex.musicinterface.client.playlist.Playlist;
import net.eldabex.musicinterface.client.playlist.PlaylistManager;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class PlaylistsScreen extends Screen {

    private static final ResourceLocation FALLBACK_COVER = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/fallback_cover.png");
    private static final ResourceLocation BTN_PLAY = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play.png");
    private static final ResourceLocation BTN_PLAY_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play_hover.png");
    private static final ResourceLocation BTN_ADD = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/playlist_add.png");
    private static final ResourceLocation BTN_ADD_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/playlist_add_hover.png");

    private static final int MAX_CARD_W = 112;
    private static final int MAX_CARD_H = 146;
    private static final int MIN_CARD_W = 88;
    private static final int MIN_CARD_H = 124;
    private static final int CARD_GAP = 8;
    private static final int TARGET_COLS = 5;
    private static final int TARGET_ROWS = 2;
    /**
     * Reference window size; init divides the actual width and height by these to get uiScale.
     */
    private static final int DESIGN_W = 1920;
    private static final int DESIGN_H = 950;

    private final Minecraft mc = Minecraft.getInstance();
    private final Screen parent;
    private final PlaylistManager playlists;
    private final MusicDataManager data;
    private final MusicScheduler scheduler;
    private final String searchQuery;

    private EditBox searchBox;
    private String selectedPlaylistId;
    private int page;

    private int panelX, panelY, panelW, panelH;
    private int gridX, gridY, gridW, gridH;
    private int infoY;
    /**
     * These start at the maximum size but are always overwritten by recalcCardLayout at the end of
     * init.
     */
    private int cardW = MAX_CARD_W;
    private int cardH = MAX_CARD_H;
    private int cardGap = CARD_GAP;

    private float uiScale = 1.0F;

    public PlaylistsScreen(Screen parent, PlaylistManager playlists, MusicDataManager data, MusicScheduler scheduler) {
        this(parent, playlists, data, scheduler, null, 0, "");
    }

    public PlaylistsScreen(Screen parent, PlaylistManager playlists, MusicDataManager data, MusicScheduler scheduler, String selectedPlaylistId, int page, String searchQuery) {
        super(Component.translatable("musicinterface.playlists.screen.title"));
        this.parent = parent;
        this.playlists = playlists;
        this.data = data;
        this.scheduler = scheduler;
        this.selectedPlaylistId = selectedPlaylistId;
        this.page = Math.max(0, page);
        this.searchQuery = searchQuery == null ? "" : searchQuery;
    }

    @Override
    protected void init() {
        // Takes the tighter of the two axis ratios, then clamps it to 0.72..1.0 so the layout only
        // shrinks; a 960×540 window gives min(0.5, 0.568) = 0.5, which is raised to 0.72.
        uiScale = Math.min(width / (float) DESIGN_W, height / (float) DESIGN_H);
        uiScale = Math.max(0.72F, Math.min(1.0F, uiScale));

        // The panel takes 92% of the window but at least s(1180), then is capped to leave s(36) of
        // margin; at 1920 wide and scale 1.0 that is max(1180, 1766) = 1766, under the 1884 cap.
        // Height follows the same rule with 88%, s(720) and s(28).
        panelW = Math.min(width - s(36), Math.max(s(1180), Math.round(width * 0.92F)));
        panelH = Math.min(height - s(28), Math.max(s(720), Math.round(height * 0.88F)));
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        int inner = s(14);
        int rowGap = s(8);
        int topY = panelY + s(28);
        int buttonH = s(20);
        int backW = s(86);
        int pagerSize = s(20);
        // The pager buttons are anchored to the panel's inner right edge, with next rightmost and
        // previous one gap to its left.
        int pagerNextX = panelX + panelW - inner - pagerSize;
        int pagerPrevX = pagerNextX - rowGap - pagerSize;

        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.back"), b -> mc.setScreen(parent))
                .bounds(panelX + inner, topY, backW, buttonH).build());
        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.create"), b -> mc.setScreen(new PlaylistNameScreen(this, playlists)))
                .bounds(panelX + inner + backW + rowGap, topY, s(74), buttonH).build());
        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.rename"), b -> {
            if (selectedPlaylistId != null) {
                mc.setScreen(new PlaylistNameScreen(this, playlists, selectedPlaylistId));
            } else if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("musicinterface.playlists.select_first"), false);
            }
        }).bounds(panelX + inner + backW + rowGap + s(80), topY, s(82), buttonH).build());
        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.delete"), b -> {
            // The selection is cleared and the screen rebuilt only when the manager reports that
            // the deletion succeeded.
            if (selectedPlaylistId != null && playlists.deletePlaylist(selectedPlaylistId)) {
                selectedPlaylistId = null;
                refresh();
            }
        }).bounds(panelX + inner + backW + rowGap + s(168), topY, s(74), buttonH).build());
        addRenderableWidget(Button.builder(Component.translatable("musicinterface.playlists.view_tracks"), b -> {
            if (selectedPlaylistId != null) {
                // The id is resolved again and nothing happens if byId returns null, so a stale
                // selection opens no screen.
                Playlist p = playlists.byId(selectedPlaylistId);
                if (p != null) {
                    mc.setScreen(new PlaylistTracksScreen(this, playlists, data, scheduler, p.id));
                }
            } else if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("musicinterface.playlists.select_first"), false);
            }
        }).bounds(panelX + inner + backW + rowGap + s(248), topY, s(108), buttonH).build());

        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.previous_page"), b -> {
            if (page > 0) {
                page--;
                refresh();
            }
        }).bounds(pagerPrevX, topY, pagerSize, buttonH).build());
        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.next_page"), b -> {
            // Recomputed on each click because the filter text can change the page count at any
            // time.
            int maxPage = computeMaxPage();
            if (page < maxPage) {
                page++;
                refresh();
            }
        }).bounds(pagerNextX, topY, pagerSize, buttonH).build());

        int searchY = topY + buttonH + rowGap + s(4);
        searchBox = new EditBox(font, panelX + inner, searchY, panelW - inner * 2, buttonH, Component.translatable("musicinterface.playlists.filter"));
        searchBox.setMaxLength(60);
        searchBox.setHint(Component.translatable("musicinterface.playlists.filter_hint").withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // Restores the text carried over by refresh so the filter survives the rebuild.
        searchBox.setValue(searchQuery);
        addRenderableWidget(searchBox);

        gridX = panelX + inner;
        gridY = searchY + buttonH + rowGap + s(10);
        gridW = panelW - inner * 2;
        // The grid fills the rest of the panel below the search box, minus the bottom padding; the
        // info line sits s(14) above it.
        gridH = panelH - (gridY - panelY) - inner;
        infoY = gridY - s(14);
        recalcCardLayout();
    }

    /**
     * Scales a design-pixel length by uiScale, rounding to the nearest pixel; at scale 0.72, s(14)
     * = round(10.08) = 10.
     */
    private int s(int px) {
        return Math.round(px * uiScale);
    }

    private void recalcCardLayout() {
        // The gap never drops below 6 px. Card size is the grid share for 5 columns and 2 rows,
        // clamped between the min and max; gridW 1000 with gap 8 gives (1000 - 32) / 5 = 193,
        // capped to 112, and gridH 400 gives (400 - 8) / 2 = 196, capped to 146.
        int gap = Math.max(6, s(CARD_GAP));
        int usableW = Math.max(1, gridW - gap * (TARGET_COLS - 1));
        int usableH = Math.max(1, gridH - gap * (TARGET_ROWS - 1));
        int wFromWidth = usableW / TARGET_COLS;
        int hFromHeight = usableH / TARGET_ROWS;
        cardW = Math.max(MIN_CARD_W, Math.min(MAX_CARD_W, wFromWidth));
        cardH = Math.max(MIN_CARD_H, Math.min(MAX_CARD_H, hFromHeight));
        cardGap = gap;
    }

    private int columns() {
        // Counts how many card-plus-gap steps fit, adding one gap back because the last card has
        // none after it; gridW 1000, card 112 and gap 8 give 1008 / 120 = 8, limited to 5. There
        // is always at least one column, even if a card overflows.
        return Math.min(TARGET_COLS, Math.max(1, (gridW + cardGap) / (cardW + cardGap)));
    }

    private int rows() {
        return Math.min(TARGET_ROWS, Math.max(1, (gridH + cardGap) / (cardH + cardGap)));
    }

    private int pageSize() {
        return columns() * rows();
    }

    private List<Playlist> filteredPlaylists() {
        List<Playlist> all = playlists.playlists();
        // Reads the search box directly, so typing filters on the next frame without a rebuild;
        // before init the box is null and every playlist is shown. Matching is a case-insensitive
        // substring test on the name that skips null playlists and names; an empty query returns
        // the manager's list itself.
        String q = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) {
            return all;
        }
        List<Playlist> out = new ArrayList<>();
        for (Playlist p : all) {
            if (p != null && p.name != null && p.name.toLowerCase(Locale.ROOT).contains(q)) {
                out.add(p);
            }
        }
        return out;
    }

    private int computeMaxPage() {
        int total = filteredPlaylists().size();
        // Gives the last zero-based page index; Java division truncates toward zero, so with a
        // page size of 10, 0 playlists give -1 / 10 = 0, 10 give 0 and 11 give 1.
        return Math.max(0, (total - 1) / Math.max(1, pageSize()));
    }

    private List<CardPlacement> visibleCards() {
        List<Playlist> all = filteredPlaylists();
        int maxPage = Math.max(0, (all.size() - 1) / Math.max(1, pageSize()));
        // Pulls the page back when the filter shrinks the result, so the page stored here and
        // later passed to refresh stays in range.
        if (page > maxPage) {
            page = maxPage;
        }
        int from = page * pageSize();
        int to = Math.min(all.size(), from + pageSize());
        int cols = columns();
        List<CardPlacement> out = new ArrayList<>();
        for (int i = from; i < to; i++) {
            int idx = i - from;
            // Cards fill row by row; with 5 columns, the seventh entry on a page (idx 6) lands in
            // column 1, row 1.
            int col = idx % cols;
            int row = idx / cols;
            int x = gridX + col * (cardW + cardGap);
            int y = gridY + row * (cardH + cardGap);
            out.add(new CardPlacement(all.get(i), x, y));
        }
        return out;
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims everything behind the screen; super.render then draws the buttons and search box
        // before the title and cards go on top.
        g.fill(0, 0, width, height, 0xB0000000);
        super.render(g, mouseX, mouseY, partialTick);

        g.drawCenteredString(font, Component.translatable("musicinterface.playlists.title"), width / 2, panelY + s(8), 0xFFFFFF);

        List<CardPlacement> cards = visibleCards();
        for (CardPlacement card : cards) {
            renderCard(g, card, mouseX, mouseY);
        }

        int maxPage = computeMaxPage();
        g.drawString(font, Component.translatable("musicinterface.playlists.selected", selectedName()), panelX + s(14), infoY, 0xFFFFFF, false);
        g.drawString(font, Component.translatable("musicinterface.playlists.page", page + 1, maxPage + 1), panelX + panelW - s(92), infoY, 0xC8D0E0, false);

        // Tooltips come last so they overlay every card. The hit box repeats the add-button
        // offsets used in renderCard and mouseClicked, and only the first matching card shows one.
        for (CardPlacement card : cards) {
            int addX = card.x + cardW - 26;
            int addY = card.y + cardH - 22;
            if (inside(mouseX, mouseY, addX, addY, 18, 18)) {
                g.renderTooltip(font, Component.translatable("musicinterface.tooltip.playlist_add_current_track"), mouseX, mouseY);
                break;
            }
        }
    }

    private String selectedName() {
        if (selectedPlaylistId == null) {
            return Component.translatable("musicinterface.common.none").getString();
        }
        Playlist p = playlists.byId(selectedPlaylistId);
        // An id that no longer resolves shows the same none label as having no selection.
        return p == null ? Component.translatable("musicinterface.common.none").getString() : p.name;
    }

    private void renderCard(GuiGraphics g, CardPlacement card, int mouseX, int mouseY) {
        Playlist p = card.playlist;
        int x = card.x;
        int y = card.y;
        boolean selected = p.id.equals(selectedPlaylistId);
        boolean over = inside(mouseX, mouseY, x, y, cardW, cardH);
        // The selected colour takes priority over the hover colour.
        int bg = selected ? 0xE02C3B52 : over ? 0xCC1E2633 : 0xB0171D28;
        g.fill(x, y, x + cardW, y + cardH, bg);

        // Cover tiles are half the card width minus padding, held to 30..38 px; a 112-wide card
        // gives (112 - 24) / 2 = 44, capped to 38, so the 2×2 block is 80 px wide and centred.
        int tile = Math.max(30, Math.min(38, (cardW - 24) / 2));
        int coverGap = 4;
        int coverBlockW = tile * 2 + coverGap;
        int coverBlockH = tile * 2 + coverGap;
        int coverX = x + (cardW - coverBlockW) / 2;
        int coverY = y + 6;
        for (int i = 0; i < 4; i++) {
            int tx = coverX + ((i % 2) * (tile + coverGap));
            int ty = coverY + ((i / 2) * (tile + coverGap));
            // Tile i shows the cover of the playlist's i-th track, left to right and then top to
            // bottom.
            ResourceLocation cover = coverForSlot(p, i);
            g.blit(cover, tx, ty, 0.0F, 0.0F, tile, tile, tile, tile);
        }

        // The title sits 12 px below the covers unless that would crowd the control row; a
        // 146-tall card with 38 px tiles gives y + 98 against y + 112, so y + 98 is used.
        int titleY = Math.min(coverY + coverBlockH + 12, y + cardH - 34);
        drawScrollingTextScaled(g, p.name, x + 6, titleY, cardW - 12, 0xFFFFFF, 1.0F);

        // These offsets must match the hit tests in mouseClicked and the tooltip check in render.
        int controlY = y + cardH - 22;
        int playX = x + 8;
        int addX = x + cardW - 26;
        boolean overPlay = inside(mouseX, mouseY, playX, controlY, 18, 18);
        boolean overAdd = inside(mouseX, mouseY, addX, controlY, 18, 18);
        g.blit(overPlay ? BTN_PLAY_H : BTN_PLAY, playX, controlY, 0.0F, 0.0F, 18, 18, 18, 18);
        g.blit(overAdd ? BTN_ADD_H : BTN_ADD, addX, controlY, 0.0F, 0.0F, 18, 18, 18, 18);

        String count = Component.translatable("musicinterface.playlists.track_count", p.trackIds.size()).getString();
        int countW = font.width(count);
        // The track count is centred horizontally on the card, in the row between the play and add
        // icons.
        int cx = x + (cardW - countW) / 2;
        g.drawString(font, count, cx, controlY + 5, 0xE8EFFA, false);
    }

    private void drawScrollingTextScaled(GuiGraphics g, String text, int x, int y, int maxWidth, int color, float scale) {
        if (text == null) {
            text = "";
        }
        int textWUnscaled = font.width(text);
        // Widths are compared in unscaled font units because the text is drawn inside the scaled
        // pose; the scissor, set before scaling, clips to the on-screen width.
        int maxWUnscaled = Math.max(1, (int) (maxWidth / scale));
        int scBottom = y + Math.max(1, Math.round(font.lineHeight * scale));
        g.enableScissor(x, y, x + maxWidth, scBottom);
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1.0F);
        int drawX = (int) (x / scale);
        int drawY = (int) (y / scale);
        if (textWUnscaled <= maxWUnscaled) {
            g.drawString(font, text, drawX, drawY, color, false);
        } else {
            // Overflowing text bounces back and forth: the offset advances one unit every 70 ms,
            // rising to travel and falling back over a cycle twice that long. A 150-unit name in
            // 100 units gives travel 50 and cycle 100, and px 70 gives a shift of 30.
            int travel = Math.max(1, textWUnscaled - maxWUnscaled);
            int cycle = travel * 2;
            int px = (int) ((System.currentTimeMillis() / 70L) % cycle);
            int shift = px <= travel ? px : cycle - px;
            g.drawString(font, text, drawX - shift, drawY, color, false);
        }
        // The pose and the scissor are undone in reverse order of setup.
        g.pose().popPose();
        g.disableScissor();
    }

    private ResourceLocation coverForSlot(Playlist playlist, int index) {
        // Slots past the track count, unknown track ids and tracks without a cover all fall back
        // to the default image.
        if (playlist == null || index < 0 || index >= playlist.trackIds.size()) {
            return FALLBACK_COVER;
        }
        TrackData t = data.byId(playlist.trackIds.get(index));
        if (t == null || t.cover() == null) {
            return FALLBACK_COVER;
        }
        return t.cover();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so cards never shadow the buttons or the search box; after
        // that, only the left button is handled.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }

        for (CardPlacement card : visibleCards()) {
            int x = card.x;
            int y = card.y;
            int controlY = y + cardH - 22;
            int playX = x + 8;
            int addX = x + cardW - 26;

            // The controls are checked before the card body because they lie inside it. A click on
            // the body of an unselected card only selects it, and a second click on the selected
            // card opens its track list; selection changes need no refresh because render reads
            // the field every frame.
            if (inside(mouseX, mouseY, playX, controlY, 18, 18)) {
                scheduler.playPlaylistNow(card.playlist.id, false);
                selectedPlaylistId = card.playlist.id;
                return true;
            }
            if (inside(mouseX, mouseY, addX, controlY, 18, 18)) {
                toggleCurrentTrackInPlaylist(card.playlist);
                selectedPlaylistId = card.playlist.id;
                return true;
            }
            if (inside(mouseX, mouseY, x, y, cardW, cardH)) {
                if (card.playlist.id.equals(selectedPlaylistId)) {
                    mc.setScreen(new PlaylistTracksScreen(this, playlists, data, scheduler, card.playlist.id));
                } else {
                    selectedPlaylistId = card.playlist.id;
                }
                return true;
            }
        }
        return false;
    }

    private void toggleCurrentTrackInPlaylist(Playlist playlist) {
        MusicInterfaceClient client = MusicInterfaceClient.get();
        // Needs a client instance with a track playing; otherwise only a chat message is shown,
        // and only if a player exists.
        if (client == null || client.player.currentTrack() == null) {
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("musicinterface.playlists.play_track_first"), false);
            }
            return;
        }
        String trackId = client.player.currentTrack().id();
        // Toggles membership: the current track is removed if the playlist already holds it and
        // added otherwise, then the screen is rebuilt so card counts and covers update.
        if (playlists.containsTrack(playlist.id, trackId)) {
            playlists.removeTrack(playlist.id, trackId);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("musicinterface.playlists.removed_from", playlist.name), false);
            }
        } else {
            playlists.addTrack(playlist.id, trackId);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("musicinterface.playlists.added_to", playlist.name), false);
            }
        }
        refresh();
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Bounds are inclusive on both sides, so an 18 px box accepts 19 positions on each axis.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    private void refresh() {
        // Replaces this screen with a fresh one so init runs again, keeping the parent, selection,
        // page and current search text; an out-of-range page is clamped later by visibleCards.
        String search = searchBox == null ? "" : searchBox.getValue();
        mc.setScreen(new PlaylistsScreen(parent, playlists, data, scheduler, selectedPlaylistId, page, search));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    /**
     * Pairs a playlist with the top-left pixel of its card, for one frame's drawing or hit
     * testing.
     */
    private record CardPlacement(Playlist playlist, int x, int y) {
    }
}
