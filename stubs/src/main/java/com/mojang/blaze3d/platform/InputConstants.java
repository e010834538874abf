// Stand-in for Minecraft 1.21.1's InputConstants: the keys the console holds down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    /** Stand-in: keys the console game holds down during the current tick. */
    public static final Set<Integer> HELD_KEYS = new HashSet<>();

    private InputConstants() {
    }

    public static boolean isKeyDown(long window, int key) {
        return HELD_KEYS.contains(key);
    }

    public enum Type {
        KEYSYM
    }
}
