/*
 * Music sound with no looping and no position, whose volume is recomputed on every tick from a
 * time-based, eased fade between a start gain and a target gain. A new instance fades in from 0 to
 * 1 over the given time. fadeOutAndStop restarts the fade from the current volume toward 0 and
 * stops the sound once that fade completes. Fade progress uses wall-clock milliseconds, so it does
 * not depend on the tick rate.
 */
package net.eldabex.musicinterface.client.player;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

final class FadingTrackSoundInstance extends AbstractTickableSoundInstance {
    /**
     * Read by ageMs, which lets the player treat a just-started sound as alive before the engine
     * reports it.
     */
    private final long createdAtMs = System.currentTimeMillis();

    private float fadeStartGain;
    private float targetGain;
    private long fadeStartAtMs;
    private long fadeDurationMs;
    /**
     * Only fadeOutAndStop sets this flag, so a fade-in never stops the sound.
     */
    private boolean stopWhenSilent;

    FadingTrackSoundInstance(ResourceLocation soundId, SoundSource source, int fadeInMs) {
        super(SoundEvent.createVariableRangeEvent(soundId), source, SoundInstance.createUnseededRandom());
        // Relative position at the origin with no attenuation makes the sound play at the listener
        // at full level wherever the player is.
        this.relative = true;
        this.attenuation = Attenuation.NONE;
        this.looping = false;
        this.delay = 0;
        this.pitch = 1.0F;
        this.volume = 0.0001F;
        this.x = 0.0D;
        this.y = 0.0D;
        this.z = 0.0D;
        this.fadeStartGain = 0.0F;
        this.targetGain = 1.0F;
        this.fadeStartAtMs = System.currentTimeMillis();
        // The 1 ms floor keeps the division in tick away from zero; a fadeInMs of 0 or less
        // becomes an almost instant fade.
        this.fadeDurationMs = Math.max(1L, fadeInMs);
        this.stopWhenSilent = false;
    }

    @Override
    public boolean canStartSilent() {
        // Lets the sound manager start the instance even though it begins at near-zero volume.
        return true;
    }

    void fadeOutAndStop(int fadeOutMs) {
        this.stopWhenSilent = true;
        beginFadeTo(0.0F, fadeOutMs);
    }

    @Override
    public void tick() {
        long now = System.currentTimeMillis();
        // For example, with a 2000 ms fade and 500 ms elapsed, progress is 0.25, eased is 0.15625
        // and gain is about 0.156 of the way from start to target.
        long elapsed = now - this.fadeStartAtMs;
        float progress = this.fadeDurationMs <= 0L
                ? 1.0F
                : clamp((float) elapsed / this.fadeDurationMs);
        float eased = smoothstep(progress);
        float gain = lerp(this.fadeStartGain, this.targetGain, eased);
        this.volume = clamp(gain);

        // The sound stops only after a fade-out has fully completed, not when a fade-in merely
        // starts low.
        if (progress >= 1.0F && this.stopWhenSilent && this.targetGain <= 0.0001F) {
            this.stop();
        }
    }

    private void beginFadeTo(float newTargetGain, int durationMs) {
        // Starting from the current volume means a fade-out begun partway through a fade-in
        // continues from the audible level without a jump.
        this.fadeStartGain = this.volume;
        this.targetGain = clamp(newTargetGain);
        this.fadeStartAtMs = System.currentTimeMillis();
        this.fadeDurationMs = Math.max(1L, durationMs);
    }

    private static float smoothstep(float t) {
        float v = clamp(t);
        // Computes 3v² − 2v³, which maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both
        // ends so fades start and finish gently.
        return v * v * (3.0F - 2.0F * v);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    long ageMs() {
        return System.currentTimeMillis() - this.createdAtMs;
    }
}
