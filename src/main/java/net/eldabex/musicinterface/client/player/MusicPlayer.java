/*
 * Plays one custom track at a time, wrapping each in a FadingTrackSoundInstance and crossfading
 * when tracks switch. The outgoing instance moves to retiringInstances and fades out while the new
 * one fades in. tick drops instances that have stopped, and clears the current track when its
 * instance ended on its own. isPlaying, playNow and stop call tick first, so they act on
 * up-to-date state.
 */
package net.eldabex.musicinterface.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.eldabex.musicinterface.MusicInterface;
import net.eldabex.musicinterface.client.config.MusicInterfaceConfig;
import net.eldabex.musicinterface.client.data.TrackData;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

public final class MusicPlayer {
    private static final int STOP_FADE_OUT_MS = 700;
    /**
     * New instances count as active for this long even if the sound engine does not yet report
     * them.
     */
    private static final long INSTANCE_START_GRACE_MS = 1500L;

    private final Minecraft mc = Minecraft.getInstance();

    private final MusicInterfaceConfig config;

    private FadingTrackSoundInstance currentInstance;
    /**
     * Instances still fading out. They stay here until stopped, so isPlaying remains true during a
     * fade-out.
     */
    private final List<FadingTrackSoundInstance> retiringInstances = new ArrayList<>();
    private TrackData currentTrack;
    private long startedAtMs;

    public MusicPlayer(MusicInterfaceConfig config) {
        this.config = config;
    }

    public TrackData currentTrack() {
        return currentTrack;
    }

    public boolean isPlaying() {
        this.tick();
        // Stays true after stop() until every retiring instance has finished fading.
        return isInstanceActive(this.currentInstance) || !this.retiringInstances.isEmpty();
    }

    public long startedAtMs() {
        return startedAtMs;
    }

    public void playNow(TrackData track) {
        Objects.requireNonNull(track);
        this.tick();

        // When switching tracks, crossfade (switching always uses crossfade duration)
        moveCurrentToRetiring(switchFadeMs());

        currentTrack = track;
        startedAtMs = System.currentTimeMillis();

        currentInstance = new FadingTrackSoundInstance(track.sound(), SoundSource.MUSIC, switchFadeMs());
        mc.getSoundManager().play(currentInstance);

        MusicInterface.LOGGER.debug("Playing custom track '{}' ({})", track.id(), track.sound());
    }

    public void stop() {
        stop(STOP_FADE_OUT_MS);
    }

    public void stop(int fadeOutMs) {
        this.tick();
        // A negative fade is clamped to 0, which the instance turns into a 1 ms fade.
        moveCurrentToRetiring(Math.max(0, fadeOutMs));

        currentTrack = null;
        startedAtMs = 0L;
    }

    public void tick() {
        // The current instance ended by itself, for example when the track finished, so the track
        // state is cleared as well.
        if (this.currentInstance != null && !isInstanceActive(this.currentInstance)) {
            this.currentInstance = null;
            this.currentTrack = null;
            this.startedAtMs = 0L;
        }

        // Removing through the iterator avoids a ConcurrentModificationException while pruning.
        var it = this.retiringInstances.iterator();
        while (it.hasNext()) {
            FadingTrackSoundInstance instance = it.next();
            if (!isInstanceActive(instance)) {
                it.remove();
            }
        }
    }

    private int switchFadeMs() {
        // A negative crossfadeSeconds setting gives 0, meaning an almost instant switch.
        return Math.max(0, this.config.crossfadeSeconds * 1000);
    }

    private void moveCurrentToRetiring(int fadeOutMs) {
        if (this.currentInstance == null) {
            return;
        }

        try {
            this.currentInstance.fadeOutAndStop(fadeOutMs);
            this.retiringInstances.add(this.currentInstance);
        } catch (Throwable ignored) {
            // Fall back to stopping all music if the fade-out flow fails for any reason.
            mc.getSoundManager().stop(null, SoundSource.MUSIC);
        } finally {
            // The current slot is cleared whether or not the fade started, so an instance that
            // failed is never left as current.
            this.currentInstance = null;
        }
    }

    /**
     * An instance counts as active when it is not stopped and either the sound manager reports it
     * active or it is younger than the grace period. Any exception counts as inactive, so tick
     * prunes that instance.
     */
    private boolean isInstanceActive(FadingTrackSoundInstance instance) {
        if (instance == null) {
            return false;
        }

        try {
            if (instance.isStopped()) {
                return false;
            }
            if (mc.getSoundManager().isActive(instance)) {
                return true;
            }

            // Right after play() is dispatched, SoundEngine may not be active yet for a frame.
            // Keep it tracked for a short grace period to avoid false "stopped" detection.
            return instance.ageMs() < INSTANCE_START_GRACE_MS;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
