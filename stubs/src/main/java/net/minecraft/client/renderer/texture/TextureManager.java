// Stand-in for Minecraft 1.21.1's TextureManager: one texture object per id; nothing is uploaded.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) {
        // Makes a blank texture for any id; Minecraft loads the texture file.
        return textures.computeIfAbsent(location, l -> new AbstractTexture());
    }
}
