/*
 * Shows the screen's tracks in a scrollable list, either as one-track rows with inline buttons or
 * as a grid of cover cards, and passes clicks on them to the owning MusicPlayerScreen. setTracks
 * groups the given TrackData into RowEntry objects: one per track in list mode, or chunks sized by
 * the column count in grid mode. Each RowEntry draws its tracks and hit-tests clicks by repeating
 * the same layout arithmetic. Card geometry is recomputed from the current row width on every
 * call, so drawing and clicking agree. Playing, favorite and enabled state are read from the
 * screen each frame, and tracks whose id marks an album or author are drawn as collection entries
 * that open instead of playing.
 */
package net.eldabex.musicinterface.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.eldabex.musicinterface.client.data.TrackData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Each entry is one visual row. Selection is switched off, so the list serves only for layout,
 * scrolling and click dispatch.
 */
final class TrackGridWidget extends ObjectSelectionList<TrackGridWidget.RowEntry> {
    /**
     * Drawn wherever a track's cover() is null, in both list rows and cards.
     */
    private static final ResourceLocation FALLBACK_COVER = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/fallback_cover.png");

    /**
     * Play textures come in four variants, chosen by whether the screen reports the track as
     * playing and whether the pointer is over the button. Favorite uses the same scheme, and add
     * varies only by hover.
     */
    private static final ResourceLocation BTN_PLAY = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play.png");
    private static final ResourceLocation BTN_PLAY_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play_hover.png");
    private static final ResourceLocation BTN_PLAY_OFF = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play_off.png");
    private static final ResourceLocation BTN_PLAY_OFF_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/play_off_hover.png");
    private static final ResourceLocation BTN_FAV_ON = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/fav_on.png");
    private static final ResourceLocation BTN_FAV_ON_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/fav_on_hover.png");
    private static final ResourceLocation BTN_FAV_OFF = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/fav_off.png");
    private static final ResourceLocation BTN_FAV_OFF_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/fav_off_hover.png");
    private static final ResourceLocation BTN_ADD = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/playlist_add.png");
    private static final ResourceLocation BTN_ADD_H = ResourceLocation.fromNamespaceAndPath("musicinterface", "textures/gui/controls/playlist_add_hover.png");

    /**
     * Card width is clamped between these bounds, and gridColumns uses MIN_CARD_W as its
     * threshold.
     */
    private static final int MIN_CARD_W = 72;
    private static final int MAX_CARD_W = 92;
    /**
     * Card height is the card width plus this. That leaves room under the cover for two text lines
     * and the button footer, whose top sits 24 px above the card bottom.
     */
    private static final int CARD_H_EXTRA = 42;
    private static final int GAP = 3;
    private static final int LIST_ROW_H = 20;
    private static final int ACTION_BTN_SIZE = 18;
    /**
     * The enabled-state dot is a 4 px square placed 6 px left of the right edge and 2 px below the
     * top. Because of the 4 px pad on each side, clicks count within a 12 px square around it.
     */
    private static final int STATE_DOT_SIZE = 4;
    private static final int STATE_DOT_OFFSET_X = 6;
    private static final int STATE_DOT_OFFSET_Y = 2;
    private static final int STATE_DOT_HITBOX_PAD = 4;
    /**
     * The marquee moves one unscaled font pixel every 92 ms and pauses for 10 steps at each end.
     */
    private static final long SCROLL_STEP_MS = 92;
    private static final int SCROLL_HOLD_STEPS = 10;
    private static final int MIN_GRID_COLS = 5;
    private static final int MAX_GRID_COLS = 7;

    private final MusicPlayerScreen screen;
    private final boolean showEnabledToggle;

    /**
     * Read by setTracks to choose the grouping, and by every RowEntry when drawing and
     * hit-testing. Rows built before a change keep their grouping until setTracks runs again.
     */
    private boolean listMode = false;

    TrackGridWidget(MusicPlayerScreen screen, int x, int y, int w, int h, boolean listMode) {
        this(screen, x, y, w, h, listMode, true);
    }

    /**
     * Row height given to the list is 22 in list mode and 137 in grid mode. 137 is the largest
     * card height (92 + 42 = 134) plus GAP.
     */
    TrackGridWidget(MusicPlayerScreen screen, int x, int y, int w, int h, boolean listMode, boolean showEnabledToggle) {
        super(Minecraft.getInstance(), w, h, y, listMode ? 22 : 137);
        this.listMode = listMode;
        this.screen = screen;
        this.showEnabledToggle = showEnabledToggle;
        this.setX(x);
    }

    void setListMode(boolean v) {
        this.listMode = v;
    }

    /**
     * Rebuilds every row, and a null list gives an empty widget. In grid mode, 13 tracks with 6
     * columns give rows of 6, 6 and 1. Each chunk is copied, so clearing the buffer leaves built
     * rows intact.
     */
    void setTracks(List<TrackData> tracks) {
        this.clearEntries();
        if (tracks == null) {
            tracks = List.of();
        }

        // Each track gets its own single-element row, which render and mouseClicked rely on when
        // they read tracks.get(0).
        if (this.listMode) {
            for (TrackData t : tracks) {
                this.addEntry(new RowEntry(List.of(t)));
            }
            return;
        }

        int cols = gridColumns();
        List<TrackData> row = new ArrayList<>(cols);
        for (TrackData t : tracks) {
            row.add(t);
            if (row.size() == cols) {
                this.addEntry(new RowEntry(List.copyOf(row)));
                row.clear();
            }
        }
        // Leftover tracks form a shorter last row. Drawing and clicking loop over the row's actual
        // size, so the unused slots stay empty.
        if (!row.isEmpty()) {
            this.addEntry(new RowEntry(List.copyOf(row)));
        }
    }

    @Override
    public int getRowWidth() {
        // Row content is 12 px narrower than the widget, and every grid calculation starts from
        // this value.
        return this.width - 12;
    }

    @Override
    protected int getScrollbarPosition() {
        return this.getX() + this.width - 6;
    }

    @Override
    protected boolean isSelectedItem(int index) {
        // No row ever reports itself selected, and renderSelection draws nothing, so hover
        // backgrounds come only from the entries' own fills.
        return false;
    }

    @Override
    protected void renderSelection(GuiGraphics g, int top, int width, int height, int outerColor, int innerColor) {
    }

    /**
     * Picks the most columns, from 7 down to 5, whose equal share of the row after the gaps
     * reaches MIN_CARD_W. For a 488 px row, 7 columns give (488-18)/7 = 67, which is too small; 6
     * columns give (488-15)/6 = 78, so 6 is returned. If even 5 columns fall short, 5 is still
     * returned.
     */
    private int gridColumns() {
        int rowWidth = this.getRowWidth();
        for (int cols = MAX_GRID_COLS; cols >= MIN_GRID_COLS; cols--) {
            int candidate = (rowWidth - GAP * (cols - 1)) / cols;
            if (candidate >= MIN_CARD_W) {
                return cols;
            }
        }
        return MIN_GRID_COLS;
    }

    /**
     * Repeats the share for the chosen column count and clamps it to 72..92. A 488 px row gives
     * 78; in the five-column fallback the clamp raises the width to 72.
     */
    private int cardWidth() {
        int cols = gridColumns();
        int candidate = (this.getRowWidth() - GAP * (cols - 1)) / cols;
        return Math.max(MIN_CARD_W, Math.min(MAX_CARD_W, candidate));
    }

    private int cardHeight() {
        return this.cardWidth() + CARD_H_EXTRA;
    }

    /**
     * The cover is 16 px narrower than the card but never below 52: a 78 px card gets 62, a 72 px
     * card gets 56.
     */
    private int coverSize() {
        return Math.max(52, this.cardWidth() - 16);
    }

    // Time-based marquee offset: scroll forward, hold, scroll back, hold.
    private int computeSharedScrollShift(int maxTravel) {
        // Zero travel means the text fits, so no shift is applied.
        if (maxTravel <= 0) {
            return 0;
        }
        // Depends only on wall-clock time, so every card with the same travel scrolls in step.
        // With maxTravel 30 the cycle is 80 steps: steps 0..30 return the step, 31..40 hold at 30,
        // 41..70 count back from 29 to 0, and 71..79 hold at 0.
        int cycleSteps = maxTravel + SCROLL_HOLD_STEPS + maxTravel + SCROLL_HOLD_STEPS;
        int step = (int) ((System.currentTimeMillis() / SCROLL_STEP_MS) % cycleSteps);
        if (step <= maxTravel) {
            return step;
        }
        if (step <= maxTravel + SCROLL_HOLD_STEPS) {
            return maxTravel;
        }
        if (step <= maxTravel * 2 + SCROLL_HOLD_STEPS) {
            return maxTravel - (step - maxTravel - SCROLL_HOLD_STEPS);
        }
        return 0;
    }

    /**
     * An inner class, so it can read the widget's mode, geometry and screen. It holds one track in
     * list mode, or up to the column count in grid mode, in the order given to setTracks.
     */
    final class RowEntry extends ObjectSelectionList.Entry<RowEntry> {
        private final List<TrackData> tracks;

        RowEntry(List<TrackData> tracks) {
            this.tracks = tracks;
        }

        @Override
        public void render(GuiGraphics g, int index, int y, int x, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick) {
            if (TrackGridWidget.this.listMode) {
                this.renderListRow(g, this.tracks.get(0), x, y, rowWidth, mouseX, mouseY);
                return;
            }

            // Each card is offset by card width plus GAP, so with 78 px cards the second card
            // starts at x + 81.
            int cardW = TrackGridWidget.this.cardWidth();
            for (int i = 0; i < this.tracks.size(); i++) {
                int cx = x + i * (cardW + GAP);
                this.renderCard(g, this.tracks.get(i), cx, y, mouseX, mouseY);
            }
        }

        private void renderListRow(GuiGraphics g, TrackData track, int x, int y, int rowWidth, int mouseX, int mouseY) {
            // Hover and background use the 20 px list height rather than the 22 px row height, so
            // the bottom 2 px of each row do not highlight.
            boolean over = inside(mouseX, mouseY, x, y, rowWidth, LIST_ROW_H);
            boolean collectionCard = this.isCollectionCard(track);

            int bg = over ? 0xAA1F1F1F : 0xAA141414;
            g.fill(x, y, x + rowWidth, y + LIST_ROW_H, bg);

            int playX = x + 2;
            int addX = playX + ACTION_BTN_SIZE + 2;
            // Collection rows have no play or add buttons, so their cover moves to x + 2. Other
            // rows put the buttons at x + 2 and x + 22 and the cover at x + 44, with text starting
            // 20 px right of the cover.
            int coverX = collectionCard ? x + 2 : addX + ACTION_BTN_SIZE + 4;
            int coverY = y + 2;
            int textX = coverX + 20;

            if (!collectionCard) {
                boolean overPlay = inside(mouseX, mouseY, playX, y + 1, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
                boolean overAdd = inside(mouseX, mouseY, addX, y + 1, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
                boolean trackPlaying = TrackGridWidget.this.screen.isTrackPlaying(track);
                ResourceLocation playTexture = trackPlaying ? BTN_PLAY : BTN_PLAY_OFF;
                ResourceLocation playHoverTexture = trackPlaying ? BTN_PLAY_H : BTN_PLAY_OFF_H;
                g.blit(overPlay ? playHoverTexture : playTexture, playX, y + 1, 0, 0, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
                g.blit(overAdd ? BTN_ADD_H : BTN_ADD, addX, y + 1, 0, 0, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
            }

            ResourceLocation cover = track.cover() != null ? track.cover() : FALLBACK_COVER;
            g.blit(cover, coverX, coverY, 0, 0, 16, 16, 16, 16);

            // Null fields become empty strings, so a track without an author reads as title, then
            // two separators, then album.
            String line = (track.title() == null ? "" : track.title())
                    + " - "
                    + (track.author() == null ? "" : track.author())
                    + " - "
                    + (track.album() == null ? "" : track.album());
            // Collection rows start their text 42 px further left, so they allow 60 characters
            // instead of 52.
            int maxChars = collectionCard ? 60 : 52;
            g.drawString(Minecraft.getInstance().font, this.trim(line, maxChars), textX, y + 6, 0xFFFFFF, false);

            // The dot appears only when both this widget and the screen allow it: green for
            // enabled tracks, red otherwise.
            if (TrackGridWidget.this.showEnabledToggle && TrackGridWidget.this.screen.shouldShowTrackEnabledToggle()) {
                int dx = x + rowWidth - STATE_DOT_OFFSET_X;
                int dy = y + STATE_DOT_OFFSET_Y;
                int col = track.enabled() ? 0xFF33CC55 : 0xFFCC3355;
                g.fill(dx, dy, dx + STATE_DOT_SIZE, dy + STATE_DOT_SIZE, col);
            }
        }

        private void renderCard(GuiGraphics g, TrackData track, int x, int y, int mouseX, int mouseY) {
            int cardW = TrackGridWidget.this.cardWidth();
            int cardH = TrackGridWidget.this.cardHeight();
            int cover = TrackGridWidget.this.coverSize();

            boolean over = inside(mouseX, mouseY, x, y, cardW, cardH);
            boolean collectionCard = this.isCollectionCard(track);
            int bg = over ? 0xCC1E2633 : 0xB0171D28;
            g.fill(x, y, x + cardW, y + cardH, bg);

            ResourceLocation coverTex = track.cover() != null ? track.cover() : FALLBACK_COVER;
            // The cover is centered, so a 62 px cover on a 78 px card sits 8 px in.
            int coverX = x + (cardW - cover) / 2;
            int coverY = y + 6;
            g.blit(coverTex, coverX, coverY, 0, 0, cover, cover, cover, cover);

            if (TrackGridWidget.this.showEnabledToggle && TrackGridWidget.this.screen.shouldShowTrackEnabledToggle()) {
                int dx = x + cardW - STATE_DOT_OFFSET_X;
                int dy = y + STATE_DOT_OFFSET_Y;
                int col = track.enabled() ? 0xFF33CC55 : 0xFFCC3355;
                g.fill(dx, dy, dx + STATE_DOT_SIZE, dy + STATE_DOT_SIZE, col);
            }

            float titleScale = 0.9f;
            float metaScale = 0.78f;
            int textX = x + 6;
            int titleY = coverY + cover + 5;
            int maxW = cardW - 12;
            // Title and author get one common shift so they scroll together; the author line sits
            // 11 px below the title.
            int sharedShift = this.computeCardSharedShift(track, maxW, titleScale, metaScale);
            this.drawScrollingTextScaled(g, track.title(), textX, titleY, maxW, 0xFFFFFF, titleScale, sharedShift);
            this.drawScrollingTextScaled(g, track.author(), textX, titleY + 11, maxW, 0xBFC9D6, metaScale, sharedShift);

            // The footer starts 24 px above the card bottom. mouseClicked uses the same offset, so
            // the two must change together.
            int footerY = y + cardH - 24;
            // Collection cards replace the three buttons with a centered, translated open label
            // and stop there.
            if (collectionCard) {
                String open = Component.translatable("musicinterface.track_grid.open").getString();
                int openW = Minecraft.getInstance().font.width(open);
                g.drawString(Minecraft.getInstance().font, open, x + (cardW - openW) / 2, footerY + 5, 0xE8EFFA, false);
                return;
            }

            int playX = x + 4;
            // Play sits 4 px from the left, favorite is centered and add sits 4 px from the right,
            // positions that mouseClicked repeats.
            int favX = x + (cardW - ACTION_BTN_SIZE) / 2;
            int addX = x + cardW - ACTION_BTN_SIZE - 4;

            boolean overPlay = inside(mouseX, mouseY, playX, footerY, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
            boolean overFav = inside(mouseX, mouseY, favX, footerY, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
            boolean overAdd = inside(mouseX, mouseY, addX, footerY, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
            boolean trackPlaying = TrackGridWidget.this.screen.isTrackPlaying(track);
            boolean favorite = TrackGridWidget.this.screen.isTrackFavorite(track);

            ResourceLocation playTexture = trackPlaying ? BTN_PLAY : BTN_PLAY_OFF;
            ResourceLocation playHoverTexture = trackPlaying ? BTN_PLAY_H : BTN_PLAY_OFF_H;
            ResourceLocation favTexture = favorite ? BTN_FAV_ON : BTN_FAV_OFF;
            ResourceLocation favHoverTexture = favorite ? BTN_FAV_ON_H : BTN_FAV_OFF_H;

            g.blit(overPlay ? playHoverTexture : playTexture, playX, footerY, 0, 0, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
            g.blit(overFav ? favHoverTexture : favTexture, favX, footerY, 0, 0, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
            g.blit(overAdd ? BTN_ADD_H : BTN_ADD, addX, footerY, 0, 0, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE, ACTION_BTN_SIZE);
        }

        /**
         * The larger of the title and author overflows sets the cycle length, so the longer line
         * scrolls fully.
         */
        private int computeCardSharedShift(TrackData track, int maxWidth, float titleScale, float metaScale) {
            int titleTravel = this.computeTravel(track.title(), maxWidth, titleScale);
            int authorTravel = this.computeTravel(track.author(), maxWidth, metaScale);
            return TrackGridWidget.this.computeSharedScrollShift(Math.max(titleTravel, authorTravel));
        }

        /**
         * Overflow is measured in unscaled font pixels by dividing the box width by the scale. At
         * scale 0.9, 66 px becomes 73, so a 100 px title has travel 27; the box is never taken as
         * narrower than 1.
         */
        private int computeTravel(String text, int maxWidth, float scale) {
            Font font = Minecraft.getInstance().font;
            String safeText = text == null ? "" : text;
            int textWUnscaled = font.width(safeText);
            int maxWUnscaled = Math.max(1, (int) (maxWidth / scale));
            return Math.max(0, textWUnscaled - maxWUnscaled);
        }

        /**
         * Ids with album| or author| prefixes mark collection entries. A null track or null id
         * counts as an ordinary track.
         */
        private boolean isCollectionCard(TrackData track) {
            return track != null
                    && track.id() != null
                    && (track.id().startsWith("album|") || track.id().startsWith("author|"));
        }

        /**
         * Keeps max - 1 characters and appends three dots, so a 70-character line cut at 52 ends
         * up 54 characters long.
         */
        private String trim(String s, int max) {
            if (s == null) {
                return "";
            }
            if (s.length() <= max) {
                return s;
            }
            return s.substring(0, Math.max(0, max - 1)) + "...";
        }

        private void drawScrollingTextScaled(GuiGraphics g, String text, int x, int y, int maxWidth, int color, float scale, int sharedShift) {
            Font font = Minecraft.getInstance().font;
            String safeText = text == null ? "" : text;
            int textWUnscaled = font.width(safeText);
            int maxWUnscaled = Math.max(1, (int) (maxWidth / scale));

            // The scissor clips in screen space to the box width and the scaled line height
            // (rounded, at least 1 px), so shifted text stays inside its slot.
            int scBottom = y + Math.max(1, Math.round(font.lineHeight * scale));
            g.enableScissor(x, y, x + maxWidth, scBottom);

            // Coordinates are divided by the scale so the text lands near x, y after scaling. Push
            // and pop keep the scale from affecting later drawing.
            g.pose().pushPose();
            g.pose().scale(scale, scale, 1f);
            int drawX = (int) (x / scale);
            int drawY = (int) (y / scale);
            if (textWUnscaled <= maxWUnscaled) {
                g.drawString(font, safeText, drawX, drawY, color, false);
            } else {
                // The shift never exceeds this line's own overflow, so a shorter line stops once
                // its end is visible while the longer one keeps moving.
                int travel = Math.max(1, textWUnscaled - maxWUnscaled);
                int shift = Math.min(sharedShift, travel);
                g.drawString(font, safeText, drawX - shift, drawY, color, false);
            }
            g.pose().popPose();

            // Pairs with the enableScissor above; without it, later drawing would stay clipped.
            g.disableScissor();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only button 0 is handled; any other button returns false.
            if (button != 0) {
                return false;
            }
            int rowLeft = TrackGridWidget.this.getRowLeft();
            int rowTop = TrackGridWidget.this.getY();
            // Finds the row from the widget top plus scroll, divided by the row height, then
            // rebuilds that row's top the same way. With row height 22, scroll 30 and a click 20
            // px below the top, relY is 50, the row index is 2, and rowY is top + 14.
            int relY = (int) mouseY - rowTop + (int) TrackGridWidget.this.getScrollAmount();
            int rowIndex = relY / TrackGridWidget.this.itemHeight;
            // Indices outside the built rows, such as clicks below the last row, are not handled.
            if (rowIndex < 0 || rowIndex >= TrackGridWidget.this.children().size()) {
                return false;
            }
            int rowY = rowTop + rowIndex * TrackGridWidget.this.itemHeight - (int) TrackGridWidget.this.getScrollAmount();

            RowEntry row = TrackGridWidget.this.children().get(rowIndex);
            if (TrackGridWidget.this.listMode) {
                if (row.tracks.isEmpty()) {
                    return false;
                }
                TrackData t = row.tracks.get(0);
                int rowWidth = TrackGridWidget.this.getRowWidth();
                int stateX = rowLeft + rowWidth - STATE_DOT_OFFSET_X;
                int stateY = rowY + STATE_DOT_OFFSET_Y;
                boolean collectionCard = this.isCollectionCard(t);
                int playX = rowLeft + 2;
                int addX = playX + ACTION_BTN_SIZE + 2;
                // The dot is tested before the buttons and the whole-row area, because it lies
                // inside the row and would otherwise count as a row click. In list mode this holds
                // for collection rows too.
                if (TrackGridWidget.this.showEnabledToggle
                        && TrackGridWidget.this.screen.shouldShowTrackEnabledToggle()
                        && inside(mouseX, mouseY, stateX - STATE_DOT_HITBOX_PAD, stateY - STATE_DOT_HITBOX_PAD, STATE_DOT_HITBOX_PAD * 2 + STATE_DOT_SIZE, STATE_DOT_HITBOX_PAD * 2 + STATE_DOT_SIZE)) {
                    TrackGridWidget.this.screen.onToggleTrack(t, !t.enabled());
                    return true;
                }
                if (!collectionCard && inside(mouseX, mouseY, playX, rowY + 1, ACTION_BTN_SIZE, ACTION_BTN_SIZE)) {
                    TrackGridWidget.this.screen.onPlayTrack(t);
                    return true;
                }
                if (!collectionCard && inside(mouseX, mouseY, addX, rowY + 1, ACTION_BTN_SIZE, ACTION_BTN_SIZE)) {
                    TrackGridWidget.this.screen.onAddTrackToPlaylist(t);
                    return true;
                }
                // Any other point in the row opens a collection or plays a track.
                if (inside(mouseX, mouseY, rowLeft, rowY, rowWidth, LIST_ROW_H)) {
                    if (collectionCard) {
                        TrackGridWidget.this.screen.onOpenEntry(t);
                    } else {
                        TrackGridWidget.this.screen.onPlayTrack(t);
                    }
                    return true;
                }
                return false;
            }

            // Cards are tested in turn, and the first card containing the point decides the
            // result.
            int cardW = TrackGridWidget.this.cardWidth();
            int cardH = TrackGridWidget.this.cardHeight();
            for (int i = 0; i < row.tracks.size(); i++) {
                TrackData t = row.tracks.get(i);
                int cardX = rowLeft + i * (cardW + GAP);
                if (!inside(mouseX, mouseY, cardX, rowY, cardW, cardH)) {
                    continue;
                }
                // Collection cards open on any click, checked before the dot, so their dot is
                // never toggled in grid mode.
                if (this.isCollectionCard(t)) {
                    TrackGridWidget.this.screen.onOpenEntry(t);
                    return true;
                }
                int footerY = rowY + cardH - 24;
                int playX = cardX + 4;
                int favX = cardX + (cardW - ACTION_BTN_SIZE) / 2;
                int addX = cardX + cardW - ACTION_BTN_SIZE - 4;
                int stateX = cardX + cardW - STATE_DOT_OFFSET_X;
                int stateY = rowY + STATE_DOT_OFFSET_Y;
                if (TrackGridWidget.this.showEnabledToggle
                        && TrackGridWidget.this.screen.shouldShowTrackEnabledToggle()
                        && inside(mouseX, mouseY, stateX - STATE_DOT_HITBOX_PAD, stateY - STATE_DOT_HITBOX_PAD, STATE_DOT_HITBOX_PAD * 2 + STATE_DOT_SIZE, STATE_DOT_HITBOX_PAD * 2 + STATE_DOT_SIZE)) {
                    TrackGridWidget.this.screen.onToggleTrack(t, !t.enabled());
                    return true;
                }
                if (inside(mouseX, mouseY, playX, footerY, ACTION_BTN_SIZE, ACTION_BTN_SIZE)) {
                    TrackGridWidget.this.screen.onPlayTrack(t);
                    return true;
                }
                if (inside(mouseX, mouseY, favX, footerY, ACTION_BTN_SIZE, ACTION_BTN_SIZE)) {
                    TrackGridWidget.this.screen.onToggleFavorite(t);
                    return true;
                }
                if (inside(mouseX, mouseY, addX, footerY, ACTION_BTN_SIZE, ACTION_BTN_SIZE)) {
                    TrackGridWidget.this.screen.onAddTrackToPlaylist(t);
                    return true;
                }
                // A click on a track card outside every control opens the entry rather than
                // playing it.
                TrackGridWidget.this.screen.onOpenEntry(t);
                return true;
            }
            return false;
        }

        @Override
        public Component getNarration() {
            // Every row gives the same translated narration, regardless of its tracks.
            return Component.translatable("musicinterface.track_grid.row");
        }
    }

    /**
     * Both edges are inclusive, so a region spans w + 1 pixels. Where two regions touch, the
     * earlier check in mouseClicked wins.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= (x + w) && my <= (y + h) && my >= y;
    }

}
