// Stand-in for Minecraft 1.21.1's NarrationElementOutput: only a parameter type here; nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
