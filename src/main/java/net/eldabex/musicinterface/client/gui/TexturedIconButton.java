/*
 * Draws a clickable icon from one of two textures, chosen by hover state, and runs a supplied
 * action when pressed; it carries an empty label and adds no narration.
 */
package net.eldabex.musicinterface.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class TexturedIconButton extends AbstractButton {
    private ResourceLocation normalTex;
    private ResourceLocation hoverTex;
    private final Runnable action;
    /**
     * Texture size passed to blit; a value of zero or less means the texture is taken to match the
     * button's size.
     */
    private final int texW;
    private final int texH;

    public TexturedIconButton(int x, int y, int w, int h, ResourceLocation normalTex, ResourceLocation hoverTex, int texW, int texH, Runnable action) {
        super(x, y, w, h, Component.empty());
        this.normalTex = normalTex;
        this.hoverTex = hoverTex;
        this.action = action;
        this.texW = texW;
        this.texH = texH;
    }

    /**
     * The swapped textures take effect on the next render.
     */
    public void setTextures(ResourceLocation normalTex, ResourceLocation hoverTex) {
        this.normalTex = normalTex;
        this.hoverTex = hoverTex;
    }

    @Override
    public void onPress() {
        // A null action makes the button inert instead of throwing.
        if (action != null) {
            action.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        ResourceLocation tex = isHovered() ? hoverTex : normalTex;
        int drawTexW = texW > 0 ? texW : width;
        int drawTexH = texH > 0 ? texH : height;
        try {
            // Turns off blur and mipmap filtering so the icon is sampled without smoothing; any
            // failure here is swallowed so the icon is still drawn.
            Minecraft.getInstance().getTextureManager().getTexture(tex).setFilter(false, false);
        } catch (Throwable ignored) {
        }
        // Samples a width×height region from the texture's top-left corner, so when texW and texH
        // equal the button size the whole image is shown.
        g.blit(tex, getX(), getY(), 0.0F, 0.0F, width, height, drawTexW, drawTexH);
        // Icon-only button: 禁止绘制任何背景/边框，只保留 PNG 本体
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
