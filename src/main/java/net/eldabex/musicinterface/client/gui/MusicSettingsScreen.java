/*
 * Settings screen split into three tabs, each a fixed category showing rows of toggle, cycle and
 * plus/minus stepper buttons. Every click writes straight into the shared config fields, then
 * applyAndRefresh saves, notifies the scheduler and replaces this screen with a fresh instance on
 * the same tab. That rebuild is how every label comes to show the new value, since each button
 * captures the value it was built with. Row builders return the next free y, so rows stack 26 px
 * apart in call order.
 */
package net.eldabex.musicinterface.client.gui;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.config.ToastAnimation;
import net.eldabex.musicinterface.client.config.ToastPosition;
import net.eldabex.musicinterface.client.data.TrackData;
import net.eldabex.musicinterface.client.player.MusicHistory;
import net.eldabex.musicinterface.client.player.MusicScheduler;
import net.eldabex.musicinterface.client.toast.NowPlayingToast;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MusicSettingsScreen extends Screen {
    /**
     * One tab per constant. key is the translation key for the tab label, and the constant order
     * sets the tab order.
     */
    private enum Category {
        GENERAL("musicinterface.settings.category.general"),
        PLAYBACK("musicinterface.settings.category.playback"),
        TOAST("musicinterface.settings.category.toast");

        private final String key;

        Category(String key) {
            this.key = key;
        }
    }

    private final Minecraft mc = Minecraft.getInstance();
    private final Screen parent;

    private final MusicInterfaceConfig config;
    private final MusicHistory history;
    private final MusicScheduler scheduler;
    /**
     * Final because switching tabs builds a new screen instead of changing this one.
     */
    private final Category selectedCategory;

    /**
     * Set in init. render reads panelY to place the title.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public MusicSettingsScreen(Screen parent, MusicInterfaceConfig config, MusicHistory history, MusicScheduler scheduler) {
        this(parent, config, history, scheduler, Category.GENERAL);
    }

    private MusicSettingsScreen(Screen parent, MusicInterfaceConfig config, MusicHistory history, MusicScheduler scheduler, Category selectedCategory) {
        super(Component.translatable("musicinterface.settings.screen.title"));
        this.parent = parent;
        this.config = config;
        this.history = history;
        this.scheduler = scheduler;
        this.selectedCategory = selectedCategory;
    }

    @Override
    protected void init() {
        // The panel is capped at 700x430 with a 16 px margin otherwise, centered on screen.
        panelW = Math.min(700, width - 32);
        panelH = Math.min(430, height - 32);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.back"), b -> mc.setScreen(parent))
                .bounds(panelX + 16, panelY + 14, 70, 20)
                .build());

        // Trims the history to the restored size and tells the scheduler before rebuilding, so the
        // new screen shows the defaults on the same tab.
        addRenderableWidget(Button.builder(Component.translatable("musicinterface.settings.reset_defaults"), b -> {
                    config.resetToDefaults();
                    history.trimToConfig();
                    scheduler.onConfigChanged();
                    reopen(selectedCategory);
                })
                .bounds(panelX + panelW - 126, panelY + 14, 110, 20)
                .build());

        int tabY = panelY + 46;
        int tabX = panelX + 16;
        int tabW = 110;
        int tabGap = 8;
        // Tabs sit 118 px apart (110 wide plus an 8 px gap): GENERAL at tabX, PLAYBACK 118 px
        // right of it, TOAST 236 px right of it.
        for (Category category : Category.values()) {
            Button tab = Button.builder(Component.translatable(category.key), b -> reopen(category))
                    .bounds(tabX, tabY, tabW, 20)
                    .build();
            // The current tab's button is disabled, which marks it as selected and stops it from
            // reopening itself.
            tab.active = category != selectedCategory;
            addRenderableWidget(tab);
            tabX += tabW + tabGap;
        }

        // Stepper rows put a 24 px minus button at rowX, the labelW-wide value 6 px to its right,
        // and a 24 px plus button 6 px after that.
        int rowX = panelX + 24;
        int rowY = panelY + 78;
        int rowW = panelW - 48;
        int labelW = rowW - 56;
        int minusW = 24;
        int plusW = 24;

        switch (selectedCategory) {
            case GENERAL -> {
                rowY = addToggleRow(rowX, rowY, rowW, "musicinterface.settings.enable_custom_music", config.customMusicEnabled, v -> config.customMusicEnabled = v);
                rowY = addToggleRow(rowX, rowY, rowW, "musicinterface.settings.allow_vanilla_ingame", config.vanillaMusicEnabled, v -> config.vanillaMusicEnabled = v);
                rowY = addToggleRow(rowX, rowY, rowW, "musicinterface.settings.allow_vanilla_menu", config.allowMenuMusic, v -> config.allowMenuMusic = v);
                rowY = addToggleRow(rowX, rowY, rowW, "musicinterface.settings.hide_disabled_tracks", config.hideDisabledTracks, v -> config.hideDisabledTracks = v);
                // This is the only stepper that trims the history after a change, so lowering the
                // size drops surplus entries at once. The lambda floors the value at 0 and sets no
                // upper bound.
                addStepperRow(rowX, rowY, labelW, minusW, plusW, "musicinterface.settings.history_size", String.valueOf(config.historySize), 1,
                        delta -> config.historySize = Math.max(0, config.historySize + delta), true);
            }
            case PLAYBACK -> {
                // The lambda keeps customWeight within 0..100 in steps of 5. For example, 98 + 5
                // becomes 100 and 3 - 5 becomes 0. The label shows it next to
                // config.vanillaWeight().
                rowY = addStepperRow(rowX, rowY, labelW, minusW, plusW, "musicinterface.settings.custom_vanilla_weight",
                        Component.translatable("musicinterface.settings.weight_value", config.customWeight, config.vanillaWeight()).getString(), 5,
                        delta -> config.customWeight = clamp(config.customWeight + delta, 0, 100), false);
                // Crossfade length is clamped to 0..10 seconds in steps of 1.
                rowY = addStepperRow(rowX, rowY, labelW, minusW, plusW, "musicinterface.settings.crossfade_duration",
                        Component.translatable("musicinterface.settings.seconds_value", config.crossfadeSeconds).getString(), 1,
                        delta -> config.crossfadeSeconds = clamp(config.crossfadeSeconds + delta, 0, 10), false);
                // The minimum and maximum delays are each floored at 0 on their own; these lambdas
                // do not compare them with each other.
                rowY = addStepperRow(rowX, rowY, labelW, minusW, plusW, "musicinterface.settings.min_delay_before_next_track",
                        Component.translatable("musicinterface.settings.seconds_value", config.delayMinSeconds).getString(), 5,
                        delta -> config.delayMinSeconds = Math.max(0, config.delayMinSeconds + delta), false);
                rowY = addStepperRow(rowX, rowY, labelW, minusW, plusW, "musicinterface.settings.max_delay_before_next_track",
                        Component.translatable("musicinterface.settings.seconds_value", config.delayMaxSeconds).getString(), 5,
                        delta -> config.delayMaxSeconds = Math.max(0, config.delayMaxSeconds + delta), false);
                addStepperRow(rowX, rowY, labelW, minusW, plusW, "musicinterface.settings.world_join_silence",
                        Component.translatable("musicinterface.settings.seconds_value", config.worldJoinSilenceSeconds).getString(), 1,
                        delta -> config.worldJoinSilenceSeconds = Math.max(0, config.worldJoinSilenceSeconds + delta), false);
            }
            case TOAST -> {
                rowY = addToggleRow(rowX, rowY, rowW, "musicinterface.settings.toast_enabled", config.toastEnabled, v -> config.toastEnabled = v);
                rowY = addToggleRow(rowX, rowY, rowW, "musicinterface.settings.toast_show_author", config.toastShowAuthor, v -> config.toastShowAuthor = v);
                rowY = addToggleRow(rowX, rowY, rowW, "musicinterface.settings.toast_show_album", config.toastShowAlbum, v -> config.toastShowAlbum = v);
                // Cycle rows show the localized name of the current enum value, and each click
                // advances to the next value.
                rowY = addCycleRow(rowX, rowY, rowW, "musicinterface.settings.toast_position",
                        Component.translatable(positionKey(config.toastPosition)).getString(),
                        () -> {
                            config.toastPosition = nextPosition(config.toastPosition);
                            applyAndRefresh(false);
                        });
                rowY = addCycleRow(rowX, rowY, rowW, "musicinterface.settings.toast_animation",
                        Component.translatable(animationKey(config.toastAnimation)).getString(),
                        () -> {
                            config.toastAnimation = nextAnimation(config.toastAnimation);
                            applyAndRefresh(false);
                        });
                rowY = addStepperRow(rowX, rowY, labelW, minusW, plusW, "musicinterface.settings.toast_in",
                        Component.translatable("musicinterface.settings.milliseconds_value", config.toastAnimInMs).getString(), 50,
                        delta -> config.toastAnimInMs = Math.max(0, config.toastAnimInMs + delta), false);
                rowY = addStepperRow(rowX, rowY, labelW, minusW, plusW, "musicinterface.settings.toast_out",
                        Component.translatable("musicinterface.settings.milliseconds_value", config.toastAnimOutMs).getString(), 50,
                        delta -> config.toastAnimOutMs = Math.max(0, config.toastAnimOutMs + delta), false);
                // The last row, so its returned y is not needed.
                addPreviewRow(rowX, rowY, rowW);
            }
        }
    }

    /**
     * The new instance gets the same parent and shared objects. Its init rebuilds every row from
     * the current config, which replaces all the stale captured values.
     */
    private void reopen(Category category) {
        mc.setScreen(new MusicSettingsScreen(parent, config, history, scheduler, category));
    }

    /**
     * value is captured when the button is built, so a click always stores its negation. This
     * stays correct only because every click rebuilds the screen. The label uses labelKey +
     * ".value" with an on/off argument. The 26 px step is the 20 px button plus a 6 px gap.
     */
    private int addToggleRow(int x, int y, int width, String labelKey, boolean value, Consumer<Boolean> setter) {
        addRenderableWidget(Button.builder(Component.translatable(labelKey + ".value", Component.translatable(value ? "musicinterface.common.on" : "musicinterface.common.off")), b -> {
                    setter.accept(!value);
                    applyAndRefresh(false);
                })
                .bounds(x, y, width, 20)
                .build());
        return y + 26;
    }

    private int addCycleRow(int x, int y, int width, String labelKey, String value, Runnable action) {
        addRenderableWidget(Button.builder(Component.translatable(labelKey + ".value", value), b -> action.run())
                .bounds(x, y, width, 20)
                .build());
        return y + 26;
    }

    private int addPreviewRow(int x, int y, int width) {
        addRenderableWidget(Button.builder(Component.translatable("musicinterface.settings.play_test_toast"), b -> playTestToast())
                .bounds(x, y, width, 20)
                .build());
        return y + 26;
    }

    /**
     * The adjuster receives -step or +step, and each lambda applies its own floor or clamp.
     * trimHistoryAfter is passed on to applyAndRefresh.
     */
    private int addStepperRow(int x, int y, int labelW, int minusW, int plusW, String labelKey, String value, int step, IntConsumer adjuster,
                              boolean trimHistoryAfter) {
        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.decrease"), b -> {
                    adjuster.accept(-step);
                    applyAndRefresh(trimHistoryAfter);
                })
                .bounds(x, y, minusW, 20)
                .build());

        // Display only: the click action does nothing and the button is made inactive so it cannot
        // be pressed.
        Button valueButton = Button.builder(Component.translatable(labelKey + ".value", value), b -> {})
                .bounds(x + minusW + 6, y, labelW, 20)
                .build();
        valueButton.active = false;
        addRenderableWidget(valueButton);

        addRenderableWidget(Button.builder(Component.translatable("musicinterface.common.increase"), b -> {
                    adjuster.accept(step);
                    applyAndRefresh(trimHistoryAfter);
                })
                .bounds(x + minusW + 12 + labelW, y, plusW, 20)
                .build());
        return y + 26;
    }

    /**
     * The save runs first, then the optional history trim and the scheduler notice. The rebuild
     * comes last, so the new labels read the config after sanitizeAndSave has run.
     */
    private void applyAndRefresh(boolean trimHistoryAfter) {
        config.sanitizeAndSave();
        if (trimHistoryAfter) {
            history.trimToConfig();
        }
        scheduler.onConfigChanged();
        reopen(selectedCategory);
    }

    /**
     * NONE is labelled with the "classic" key. The switch has no default, so a new ToastAnimation
     * constant will not compile until it is mapped here and in nextAnimation.
     */
    private static String animationKey(ToastAnimation animation) {
        return switch (animation) {
            case SLIDE -> "musicinterface.settings.toast_animation.slide";
            case FADE -> "musicinterface.settings.toast_animation.fade";
            case NONE -> "musicinterface.settings.toast_animation.classic";
        };
    }

    /**
     * Cycles SLIDE to FADE to NONE and back to SLIDE.
     */
    private static ToastAnimation nextAnimation(ToastAnimation animation) {
        return switch (animation) {
            case SLIDE -> ToastAnimation.FADE;
            case FADE -> ToastAnimation.NONE;
            case NONE -> ToastAnimation.SLIDE;
        };
    }

    private static String positionKey(ToastPosition position) {
        return switch (position) {
            case TOP_RIGHT -> "musicinterface.settings.toast_position.top_right";
            case BOTTOM_RIGHT -> "musicinterface.settings.toast_position.bottom_right";
        };
    }

    /**
     * With two positions, each click simply toggles between them.
     */
    private static ToastPosition nextPosition(ToastPosition position) {
        return switch (position) {
            case TOP_RIGHT -> ToastPosition.BOTTOM_RIGHT;
            case BOTTOM_RIGHT -> ToastPosition.TOP_RIGHT;
        };
    }

    /**
     * Builds a throwaway track with localized sample text, no sound or cover, and a fixed
     * duration. It exists only inside the toast. Passing config lets the toast follow the current
     * toast settings.
     */
    private void playTestToast() {
        mc.getToasts().addToast(new NowPlayingToast(
                new TrackData(
                        "__test_toast__",
                        Component.translatable("musicinterface.settings.test_toast.track").getString(),
                        Component.translatable("musicinterface.settings.test_toast.author").getString(),
                        Component.translatable("musicinterface.settings.test_toast.album").getString(),
                        null,
                        null,
                        "0:42",
                        true,
                        1
                ),
                config
        ));
    }

    /**
     * Limits value to min..max. For example, clamp(105, 0, 100) gives 100 and clamp(-5, 0, 100)
     * gives 0.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after the widgets so the title sits on top, level with the back and reset buttons
        // at the panel top.
        g.drawCenteredString(font, Component.translatable("musicinterface.settings.title"), width / 2, panelY + 20, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
