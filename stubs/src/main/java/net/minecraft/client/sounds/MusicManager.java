// Stand-in for Minecraft 1.21.1's MusicManager: vanilla music starts by itself after a delay, menu music outside a
// world and game music in one; stopPlaying() stops it and pushes the next start back, at most 100 ticks away.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class MusicManager {
    private static final ResourceLocation MENU = ResourceLocation.fromNamespaceAndPath("minecraft", "music.menu");
    private static final ResourceLocation GAME = ResourceLocation.fromNamespaceAndPath("minecraft", "music.game");

    private static final int MAX_DELAY = 100;

    private final Minecraft minecraft;
    private SoundInstance currentMusic;
    private int nextSongDelay = 20;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Uses fixed tick delays and one location for each case; Minecraft picks the situation's music
     * and draws its delays at random between that music's minimum and maximum.
     */
    public void tick() {
        ResourceLocation wanted = minecraft.level == null ? MENU : GAME;
        if (currentMusic != null && !minecraft.getSoundManager().isActive(currentMusic)) {
            currentMusic = null;
            nextSongDelay = 100;
        }
        if (currentMusic != null && !currentMusic.getLocation().equals(wanted)) {
            minecraft.getSoundManager().stop(currentMusic);
            currentMusic = null;
            nextSongDelay = 20;
        }
        nextSongDelay = Math.min(nextSongDelay, MAX_DELAY);
        if (currentMusic == null && nextSongDelay-- <= 0) {
            currentMusic = new AbstractSoundInstance(SoundEvent.createVariableRangeEvent(wanted), SoundSource.MUSIC, SoundInstance.createUnseededRandom()) {
            };
            minecraft.getSoundManager().play(currentMusic);
        }
    }

    public void stopPlaying() {
        if (currentMusic != null) {
            minecraft.getSoundManager().stop(currentMusic);
            currentMusic = null;
        }
        nextSongDelay += 100;
    }
}
