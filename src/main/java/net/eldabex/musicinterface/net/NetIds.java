/*
 * Holds four fixed resource identifiers in the musicinterface namespace as shared constants, so
 * every user refers to the same identifier values.
 */
package net.eldabex.musicinterface.net;

import net.minecraft.resources.ResourceLocation;

public final class NetIds {
    public static final ResourceLocation OPEN_GUI =
            ResourceLocation.fromNamespaceAndPath("musicinterface", "open_gui");

    public static final ResourceLocation PLAY_TRACK =
            ResourceLocation.fromNamespaceAndPath("musicinterface", "play_track");

    public static final ResourceLocation STOP_TRACK =
            ResourceLocation.fromNamespaceAndPath("musicinterface", "stop_track");

    public static final ResourceLocation SYNC_TRACK_IDS =
            ResourceLocation.fromNamespaceAndPath("musicinterface", "sync_track_ids");

    /**
     * The private constructor keeps the class from being instantiated; it only serves as a holder
     * for constants.
     */
    private NetIds() {
    }
}
