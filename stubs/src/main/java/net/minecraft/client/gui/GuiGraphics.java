// Stand-in for Minecraft 1.21.1's GuiGraphics: records drawing by printing the strings drawn and the textures blitted.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Prints {@code   text: <string>} for each string drawn, {@code   texture: <namespace:path>} for each
 * blit (with {@code  (missing)} when no pack holds it), {@code   fill: #RRGGBB WxH at x,y} for each
 * opaque fill and {@code   tooltip: <text>} for each tooltip. A line equal to the one just printed is
 * not printed again. Scissor, colour and pose are only tracked. One instance records one render call.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PrintStream out;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissorStack = new ArrayDeque<>();
    private final float[] color = {1f, 1f, 1f, 1f};
    private String lastLine;

    /** Stand-in constructor: the real one takes the buffer source to draw into. */
    public GuiGraphics(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    public PoseStack pose() {
        return this.pose;
    }

    /** Prints opaque fills only (state dots, borders); translucent backgrounds are left out. */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int[] at = this.pose.apply(minX, minY);
        // Corners are taken as given, so reversed corners print negative sizes; Minecraft's fill
        // swaps them first.
        this.record(String.format("fill: #%06X %dx%d at %d,%d", color & 0xFFFFFF, maxX - minX, maxY - minY, at[0], at[1]), color >>> 24 == 0xFF);
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        // Pushed as given and never applied; Minecraft intersects it with the enclosing scissor
        // and clips later drawing to it.
        this.scissorStack.push(new int[] {minX, minY, maxX, maxY});
    }

    public void disableScissor() {
        if (this.scissorStack.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        this.scissorStack.pop();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        // Only stored here; Minecraft's setColor tints everything drawn after it.
        this.color[0] = red;
        this.color[1] = green;
        this.color[2] = blue;
        this.color[3] = alpha;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        this.record("text: " + text, !text.isEmpty());
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return this.drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        this.drawString(font, s, x - font.width(s) / 2, y, color, true);
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {
        boolean missing = this.minecraft.getResourceManager().getResource(atlasLocation).isEmpty();
        this.record("texture: " + atlasLocation.getNamespace() + ":" + atlasLocation.getPath() + (missing ? " (missing)" : ""), true);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String s = text.getString();
        this.record("tooltip: " + s, !s.isEmpty());
    }

    private void record(String line, boolean visible) {
        if (!visible || line.equals(this.lastLine)) {
            return;
        }
        this.lastLine = line;
        this.out.println("  " + line);
    }
}
