// Stand-in for Minecraft 1.21.1's ChatFormatting: the styles the mod names.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Minecraft's enum also has the colours and other styles; only these two exist here.
     */
    GRAY, ITALIC
}
