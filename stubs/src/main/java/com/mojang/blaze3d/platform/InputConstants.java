// Stand-in for Minecraft 1.21.1's InputConstants: the kinds of input a key mapping is bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        /**
         * Only KEYSYM exists here; Minecraft's Type also has SCANCODE and MOUSE.
         */
        KEYSYM
    }
}
