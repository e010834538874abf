// Stand-in for Minecraft 1.21.1's ResourceManagerReloadListener: called with the manager after each reload.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
