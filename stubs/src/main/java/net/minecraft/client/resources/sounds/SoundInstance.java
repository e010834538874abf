// Stand-in for Minecraft 1.21.1's SoundInstance: what the sound manager plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    default boolean canStartSilent() {
        return false;
    }

    static RandomSource createUnseededRandom() {
        return new RandomSource();
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
