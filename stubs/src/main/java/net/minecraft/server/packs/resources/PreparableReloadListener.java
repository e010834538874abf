// Stand-in for Minecraft 1.21.1's PreparableReloadListener: something told of each resource reload.
package net.minecraft.server.packs.resources;

/**
 * Declares none of Minecraft's reload method.
 */
public interface PreparableReloadListener {
}
