/*
 * Mod entry point that registers networking and the server command listener on every side, and
 * adds the client hooks only on the client distribution.
 */
package net.eldabex.musicinterface.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

@Mod("musicinterface")
public final class MusicInterfaceNeoForge {
    public MusicInterfaceNeoForge(IEventBus modBus) {
        // Both listeners are set up before the side check, so a dedicated server gets them too.
        MusicInterfaceNeoForgeNet.register(modBus);
        NeoForge.EVENT_BUS.addListener(MusicInterfaceNeoForgeCommands::registerCommands);

        // Client init is safe only when Dist actually resolves to CLIENT.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MusicInterfaceNeoForgeClient.register(modBus);
        }
    }
}
