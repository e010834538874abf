// Stand-in for Minecraft 1.21.1's RandomSource: a source of random numbers.
package net.minecraft.util;

import java.util.Random;

/**
 * RandomSource is an interface in Minecraft, with factory methods such as create; this stub is a
 * final class backed by java.util.Random and offers nothing but nextInt.
 */
public final class RandomSource {
    private final Random random = new Random();

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
