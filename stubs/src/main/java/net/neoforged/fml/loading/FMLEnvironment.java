// Stand-in for NeoForge's FMLEnvironment: the stand-in game is always a client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Fixed to CLIENT in this stub, whereas NeoForge sets it from the side actually launched, so
     * code meant only for a dedicated server never runs here.
     */
    public static final Dist dist = Dist.valueOf("CLIENT");

    private FMLEnvironment() {
    }
}
