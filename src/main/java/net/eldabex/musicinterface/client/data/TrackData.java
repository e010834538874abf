/*
 * Immutable record of one track's text fields, sound and cover locations, enabled flag and weight.
 */
package net.eldabex.musicinterface.client.data;

import net.minecraft.resources.ResourceLocation;

public record TrackData(
	String id,
	String title,
	String author,
	String album,
	ResourceLocation sound,
	ResourceLocation cover,
	String duration,
	boolean enabled,
	int weight
) {}
