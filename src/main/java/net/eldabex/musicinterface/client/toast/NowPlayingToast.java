/*
 * Shows a timed "now playing" popup for one track, with a cover image on the left and a title line
 * plus optional author and album lines on the right. The constructor builds the text lines once
 * and derives the outer border color from a weighted average of the cover image's pixels; that
 * color is cached per image location for all later toasts. Each frame, render turns the elapsed
 * time into in and out progress, applies either a slide offset or a fade alpha, and then draws the
 * frame, the cover and the text inside a translated pose. Lines wider than the text column scroll
 * back and forth on a fixed time step and are clipped by a scissor.
 */
package net.eldabex.musicinterface.client.toast;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.config.ToastAnimation;
import net.eldabex.musicinterface.client.data.TrackData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;

/**
 * "Now playing" toast using a track-specific outer border color and a square
 * cover art box.
 */
public final class NowPlayingToast implements Toast {
    private static final ResourceLocation FALLBACK_COVER = ResourceLocation.fromNamespaceAndPath(
            "musicinterface",
            "textures/gui/fallback_cover.png");

    private static final int DEFAULT_OUTER_BORDER = 0xFF8A7434;
    private static final int INNER_BORDER = 0xFF090D12;
    private static final int BACKGROUND = 0xEE18202B;

    private static final int TOAST_MARGIN = 8;
    private static final int TITLE_COLOR = 0xFFE1C36A;
    private static final int AUTHOR_COLOR = 0xFFF2F5F8;
    private static final int ALBUM_COLOR = 0xFFBFC9D6;

    private static final int PADDING = 6;
    private static final int COVER_SIZE = 32;
    private static final int TEXT_GAP = 8;
    private static final int LINE_GAP = 2;

    private static final int MIN_WIDTH = 160;
    private static final int MAX_WIDTH = 280;
    private static final long SCROLL_STEP_MS = 92L;
    private static final int SCROLL_HOLD_STEPS = 10;

    /**
     * Static and never cleared. It also stores the default color when reading an image fails, so
     * each location is decoded at most once.
     */
    private static final Map<ResourceLocation, Integer> BORDER_COLOR_CACHE = new HashMap<>();

    private final TrackData track;
    private final MusicInterfaceConfig cfg;
    private final List<ToastLine> lines;
    private final int outerBorderColor;
    private final int coverFrameColor;

    /**
     * Time the toast stays fully shown before the out animation starts. The toast hides once this
     * time plus the configured out duration has passed.
     */
    private final long showForMs = 4000L;

    public NowPlayingToast(TrackData track, MusicInterfaceConfig cfg) {
        this.track = track;
        this.cfg = cfg;
        this.lines = buildLines(track, cfg);
        this.outerBorderColor = resolveAccentColor(track.cover());
        this.coverFrameColor = darken(outerBorderColor, 0.55f);
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent tc, long timeMs) {
        int w = width();
        int h = height();

        // Progress runs from 0 to 1, and a non-positive duration skips the animation. For example,
        // an in duration of 250 ms at timeMs=125 gives inT=0.5.
        float inT  = cfg.toastAnimInMs  <= 0 ? 1f : Mth.clamp((float) timeMs / cfg.toastAnimInMs,  0f, 1f);
        float outT = 0f;
        if (timeMs > showForMs) {
            outT = cfg.toastAnimOutMs <= 0 ? 1f : Mth.clamp((float) (timeMs - showForMs) / cfg.toastAnimOutMs, 0f, 1f);
        }

        int xOff = computePositionOffsetX(w);
        int yOff = computePositionOffsetY(h);

        float alpha = 1f;
        if (cfg.toastAnimation == ToastAnimation.SLIDE) {
            // At timeMs=0 the slide value is 1, which pushes the toast its full width plus the
            // margin to the right. It falls to 0 as the toast comes in and rises again during the
            // out phase.
            float slide = (1f - inT) + outT;
            xOff += (int) (slide * (w + TOAST_MARGIN));
        } else if (cfg.toastAnimation == ToastAnimation.FADE) {
            alpha = Mth.clamp(inT * (1f - outT), 0f, 1f);
        }

        g.pose().pushPose();
        g.pose().translate(xOff, yOff, 0f);
        g.setColor(1f, 1f, 1f, alpha);

        drawToastFrame(g, w, h);
        drawCover(g);
        drawText(g, tc.getMinecraft().font, w, h, timeMs);

        g.setColor(1f, 1f, 1f, 1f);
        g.pose().popPose();

        // For example, with a 300 ms out animation the toast is hidden after 4300 ms.
        return timeMs > showForMs + cfg.toastAnimOutMs ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public int width() {
        Font font = Minecraft.getInstance().font;
        int maxTextWidth = 0;
        for (ToastLine line : lines) maxTextWidth = Math.max(maxTextWidth, font.width(line.text));
        // Example: if the widest line is 100 px, the content width is 6+32+8+100+6=152, which is
        // clamped up to 160. Text wider than the width allows is handled by scrolling.
        int contentWidth = PADDING + COVER_SIZE + TEXT_GAP + maxTextWidth + PADDING;
        return Mth.clamp(contentWidth, MIN_WIDTH, MAX_WIDTH);
    }

    @Override
    public int height() {
        Font font = Minecraft.getInstance().font;
        int lineCount = Math.max(1, lines.size());
        // Example: 3 lines with a line height of 9 give 27+4=31 px of text, so the height is
        // max(44, 43)=44.
        int textHeight = lineCount * font.lineHeight + (lineCount - 1) * LINE_GAP;
        return Math.max(COVER_SIZE + PADDING * 2, textHeight + PADDING * 2);
    }

    private int computePositionOffsetX(int w) {
        return switch (cfg.toastPosition) {
            // Both positions are right-aligned, so the x offset is always 0 and only the slide
            // animation moves the toast horizontally.
            case TOP_RIGHT, BOTTOM_RIGHT -> 0;
        };
    }

    private int computePositionOffsetY(int h) {
        int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        return switch (cfg.toastPosition) {
            case TOP_RIGHT -> 0;
            // Puts the toast 40 scaled pixels above the bottom edge, clamped so it never goes
            // above the top.
            case BOTTOM_RIGHT -> Math.max(0, screenHeight - h - 40);
        };
    }

    private void drawToastFrame(GuiGraphics g, int w, int h) {
        // Three nested fills, each inset by 1 px, draw the accent border, the dark inner border
        // and the background.
        g.fill(0, 0, w, h, outerBorderColor);
        g.fill(1, 1, w - 1, h - 1, INNER_BORDER);
        g.fill(2, 2, w - 2, h - 2, BACKGROUND);

        // The cover frame sits 1 px outside the cover on every side and uses the same vertical
        // centering as drawCover.
        int coverBoxX = PADDING - 1;
        int coverBoxY = (h - COVER_SIZE) / 2 - 1;
        g.fill(coverBoxX, coverBoxY, coverBoxX + COVER_SIZE + 2, coverBoxY + COVER_SIZE + 2, coverFrameColor);
        g.fill(coverBoxX + 1, coverBoxY + 1, coverBoxX + COVER_SIZE + 1, coverBoxY + COVER_SIZE + 1, 0xFF0E141C);
    }

    private void drawCover(GuiGraphics g) {
        ResourceLocation cover = track.cover() != null ? track.cover() : FALLBACK_COVER;

        try {
            TextureManager texMgr = Minecraft.getInstance().getTextureManager();
            // Switches the texture to non-smoothed sampling so small cover art stays sharp. Any
            // failure is ignored so the blit below still runs.
            texMgr.getTexture(cover).setFilter(false, false);
        } catch (Throwable ignored) {}

        int h = height();
        int coverX = PADDING;
        int coverY = (h - COVER_SIZE) / 2;

        // The UV range spans the whole texture, so a cover of any size is scaled into the 32 px
        // box.
        g.blit(cover, coverX, coverY, 0f, 0f, COVER_SIZE, COVER_SIZE, COVER_SIZE, COVER_SIZE);
    }

    private void drawText(GuiGraphics g, Font font, int w, int h, long timeMs) {
        int textX = PADDING + COVER_SIZE + TEXT_GAP;
        int availableTextWidth = w - textX - PADDING;
        // This counts the actual lines, unlike height(), so the text block is centered vertically
        // within h.
        int textHeight = lines.size() * font.lineHeight + Math.max(0, lines.size() - 1) * LINE_GAP;
        int textY = (h - textHeight) / 2;

        for (ToastLine line : lines) {
            drawScrollingLine(g, font, line, textX, textY, availableTextWidth, timeMs);
            textY += font.lineHeight + LINE_GAP;
        }
    }

    private void drawScrollingLine(GuiGraphics g, Font font, ToastLine line, int x, int y, int availableWidth, long timeMs) {
        // A toast too narrow to have a text column draws no text at all.
        if (availableWidth <= 0) return;

        int textWidth = font.width(line.text);
        if (textWidth <= availableWidth) {
            g.drawString(font, line.text, x, y, line.color, false);
            return;
        }

        // Travel is the number of pixels the text must shift to reveal its right end.
        int travel = textWidth - availableWidth;
        int shift = computeSharedScrollShift(travel, timeMs);

        // The scissor clips the shifted string to the text column and to one line height.
        g.enableScissor(x, y, x + availableWidth, y + font.lineHeight);
        g.drawString(font, line.text, x - shift, y, line.color, false);
        g.disableScissor();
    }

    // Scrolls forward, holds at the end, scrolls back, then holds at the start.
    private static int computeSharedScrollShift(int maxTravel, long timeMs) {
        if (maxTravel <= 0) return 0;

        // Example: a travel of 20 gives a cycle of 60 steps, which at 92 ms per step is 5520 ms.
        int cycleSteps = maxTravel + SCROLL_HOLD_STEPS + maxTravel + SCROLL_HOLD_STEPS;
        // Every line uses the same timeMs, so all scrolling lines start each cycle together, even
        // though their travel differs.
        int step = (int) ((timeMs / SCROLL_STEP_MS) % cycleSteps);
        if (step <= maxTravel) return step;
        if (step <= maxTravel + SCROLL_HOLD_STEPS) return maxTravel;
        // Steps 21 to 30 hold at 20; step 40 returns 20-(40-20-10)=10; steps 51 to 59 hold at 0.
        if (step <= maxTravel * 2 + SCROLL_HOLD_STEPS) return maxTravel - (step - maxTravel - SCROLL_HOLD_STEPS);
        return 0;
    }

    private static List<ToastLine> buildLines(TrackData track, MusicInterfaceConfig cfg) {
        List<ToastLine> out = new ArrayList<>();
        // The title line is always added and falls back to a translated placeholder, so the list
        // is never empty.
        out.add(new ToastLine(safe(track.title()), TITLE_COLOR));
        if (cfg.toastShowAuthor && !isBlank(track.author())) out.add(new ToastLine(track.author(), AUTHOR_COLOR));
        if (cfg.toastShowAlbum  && !isBlank(track.album()))  out.add(new ToastLine(track.album(),  ALBUM_COLOR));
        return out;
    }

    private static int resolveAccentColor(ResourceLocation cover) {
        ResourceLocation key = cover != null ? cover : FALLBACK_COVER;
        // A null cover shares the fallback image's cache entry.
        Integer cached = BORDER_COLOR_CACHE.get(key);
        if (cached != null) return cached;

        int resolved = DEFAULT_OUTER_BORDER;
        try {
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(key);
            if (resource.isPresent()) {
                try (InputStream in = resource.get().open();
                     NativeImage image = NativeImage.read(in)) {
                    resolved = computeDominantColor(image);
                }
            }
        } catch (Throwable ignored) {}

        BORDER_COLOR_CACHE.put(key, resolved);
        return resolved;
    }

    private static int computeDominantColor(NativeImage image) {
        // A null or empty image keeps the default border color.
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) return DEFAULT_OUTER_BORDER;

        long sumR = 0L, sumG = 0L, sumB = 0L, weightSum = 0L;
        // This samples about 24 columns and 24 rows whatever the image size. For example, a 64 px
        // wide image uses a step of 2.
        int stepX = Math.max(1, image.getWidth() / 24);
        int stepY = Math.max(1, image.getHeight() / 24);

        for (int y = 0; y < image.getHeight(); y += stepY) {
            for (int x = 0; x < image.getWidth(); x += stepX) {
                int rgba = image.getPixelRGBA(x, y);
                // Alpha is taken from the top byte, blue from bits 16–23 and red from the low
                // byte.
                int a = (rgba >>> 24) & 0xFF, b = (rgba >>> 16) & 0xFF, g = (rgba >>> 8) & 0xFF, r = rgba & 0xFF;
                // Pixels with alpha below 40 are skipped, so transparent margins do not dull the
                // color.
                if (a < 40) continue;

                int max = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));
                int chroma = max - min;
                int brightness = max;
                // Saturated, bright pixels count more. For example, a=255, chroma=100 and max=200
                // give a weight of 31+200+200=431.
                int weight = Math.max(1, (a / 8) + (chroma * 2) + brightness);

                sumR += (long) r * weight;
                sumG += (long) g * weight;
                sumB += (long) b * weight;
                weightSum += weight;
            }
        }

        // If every sampled pixel was skipped as too transparent, the default color is used.
        if (weightSum <= 0L) return DEFAULT_OUTER_BORDER;

        int r = (int) (sumR / weightSum);
        int g = (int) (sumG / weightSum);
        int b = (int) (sumB / weightSum);

        r = brighten(r); g = brighten(g); b = brighten(b);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int brighten(int v) {
        // Example: 100 becomes 108+14=122, and 240 becomes 259+14, which is clamped to 255.
        return Mth.clamp((int) (v * 1.08f) + 14, 0, 255);
    }

    private static int darken(int color, float factor) {
        int r = (color >>> 16) & 0xFF, g = (color >>> 8) & 0xFF, b = color & 0xFF;
        // With a factor of 0.55, a channel of 200 becomes 110. Alpha is forced to opaque.
        r = Mth.clamp((int) (r * factor), 0, 255);
        g = Mth.clamp((int) (g * factor), 0, 255);
        b = Mth.clamp((int) (b * factor), 0, 255);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static String safe(String s) {
        // Null or whitespace-only titles are replaced by the translated placeholder.
        return isBlank(s) ? Component.translatable("musicinterface.toast.unknown_track").getString() : s;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    /**
     * A line's text together with the fixed color it is drawn in.
     */
    private record ToastLine(String text, int color) {}
}
