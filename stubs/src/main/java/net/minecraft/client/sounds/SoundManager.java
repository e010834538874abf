// Stand-in for Minecraft 1.21.1's SoundManager: plays nothing, prints what starts and stops. A sound stays active
// until it is stopped, stops itself, or the console's `end` finishes the music.
package net.minecraft.client.sounds;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final PrintStream out;
    private final List<SoundInstance> active = new ArrayList<>();

    public SoundManager(PrintStream out) {
        this.out = out;
    }

    public void play(SoundInstance sound) {
        // Every sound becomes active here; Minecraft skips a sound whose volume is zero unless
        // canStartSilent() is true.
        active.add(sound);
        out.println("[sound] play " + sound.getLocation() + " (" + sound.getSource().name().toLowerCase() + ")");
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    public void stop(SoundInstance sound) {
        if (active.remove(sound)) out.println("[sound] stop " + sound.getLocation());
    }

    /** A null id stops every sound of the source. */
    public void stop(ResourceLocation id, SoundSource source) {
        for (SoundInstance sound : List.copyOf(active)) {
            if ((id == null || id.equals(sound.getLocation())) && (source == null || source == sound.getSource())) stop(sound);
        }
    }

    /** Stand-in: one client tick of the sound engine. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) stop(sound);
            }
        }
    }

    /** Stand-in for the console's `end`: the music that plays finishes. */
    public void finishMusic() {
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound.getSource() == SoundSource.MUSIC && active.remove(sound)) out.println("[sound] finished " + sound.getLocation());
        }
    }
}
