// Stand-in for Minecraft 1.21.1's Window: a 640x360 scaled GUI.
package com.mojang.blaze3d.platform;

public final class Window {
    /**
     * Fixed at 640 here, and the height at 360; Minecraft derives both from the window size and
     * the GUI scale.
     */
    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
