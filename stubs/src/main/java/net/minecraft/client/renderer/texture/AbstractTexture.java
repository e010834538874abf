// Stand-in for Minecraft 1.21.1's AbstractTexture: a texture's sampling setting.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    /**
     * Does nothing here; Minecraft sets the texture's filtering.
     */
    public void setFilter(boolean blur, boolean mipmap) {
    }
}
