// Stand-in for Minecraft 1.21.1's TickableSoundInstance: a sound ticked each client tick until it stops itself.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
