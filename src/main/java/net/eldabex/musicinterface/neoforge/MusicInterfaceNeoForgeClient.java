/*
 * Client-side wiring that registers the open-GUI key, a client command and a reload listener, then
 * does its work in the post-tick event. Each tick it opens the GUI on key clicks or on a fresh
 * press of the held key. While connected, it resends the local track id list to the server when
 * the list changed or a resync is pending. It then forwards the tick to the shared client. The
 * static flags carry state from one tick to the next.
 */
package net.eldabex.musicinterface.neoforge;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.eldabex.musicinterface.client.MusicInterfaceClient;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class MusicInterfaceNeoForgeClient {
    private static final String KEY_CATEGORY = "key.categories.musicinterface";
    private static final KeyMapping OPEN_GUI_KEY =
            new KeyMapping("key.musicinterface.open_gui", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, KEY_CATEGORY);
    /**
     * Key state from the previous tick, used so that only the press edge is detected.
     */
    private static boolean wasFallbackKeyDown;
    /**
     * Starts true so that the first tick with a connection always syncs, even when the list is
     * empty.
     */
    private static boolean pendingTrackSync = true;
    private static boolean hadConnection = false;
    /**
     * Compared with equals, so a new list holding the same ids in the same order is not sent
     * again.
     */
    private static List<String> lastSentTrackIds = List.of();

    private MusicInterfaceNeoForgeClient() {
    }

    public static void register(IEventBus modBus) {
        MusicInterfaceClient.initClient();
        modBus.addListener(MusicInterfaceNeoForgeClient::onRegisterKeys);
        modBus.addListener(MusicInterfaceNeoForgeClient::onRegisterReloadListeners);
        NeoForge.EVENT_BUS.addListener(MusicInterfaceNeoForgeClient::onRegisterClientCommands);
        NeoForge.EVENT_BUS.addListener(MusicInterfaceNeoForgeClient::onClientTick);
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_GUI_KEY);
    }

    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(MusicInterfaceClient.get().resourceReloadListener());
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("musicinterface").executes(ctx -> {
            MusicInterfaceClient.get().openGui();
            return 1;
        }));
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        while (OPEN_GUI_KEY.consumeClick()) {
            MusicInterfaceClient.get().openGui();
        }

        Minecraft mc = Minecraft.getInstance();
        boolean connected = mc.getConnection() != null;
        List<String> currentTrackIds = MusicInterfaceClient.get().trackIds();
        if (connected && (pendingTrackSync || !currentTrackIds.equals(lastSentTrackIds))) {
            MusicInterfaceNeoForgeNet.sendTrackIds(currentTrackIds);
            pendingTrackSync = false;
            lastSentTrackIds = currentTrackIds;
        } else if (!connected && hadConnection) {
            pendingTrackSync = true;
            lastSentTrackIds = List.of();
        }
        hadConnection = connected;

        // Fallback: if the keybind's click does not fire for any reason, still open the GUI while its bound key is held in-game.
        boolean fallbackKeyDown = mc.screen == null
            && OPEN_GUI_KEY.isDown();
        // The GUI opens only on the tick the key goes down, and holding the key does nothing more;
        // the mc.screen check also stops this once any screen is open.
        if (fallbackKeyDown && !wasFallbackKeyDown) {
            MusicInterfaceClient.get().openGui();
        }
        wasFallbackKeyDown = fallbackKeyDown;

        MusicInterfaceClient.get().onClientTick();
    }

}
