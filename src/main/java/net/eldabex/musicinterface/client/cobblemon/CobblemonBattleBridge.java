/*
 * Tracks whether the local player is in a battle and forwards only real state changes to the
 * runtime: a start while already active, or an end while idle, is ignored. On a real start it also
 * shows a translated action-bar message when a player exists.
 */
package net.eldabex.musicinterface.client.cobblemon;

import net.eldabex.musicinterface.client.MusicInterfaceClientRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class CobblemonBattleBridge {
    private static boolean battleActive = false;

    /**
     * Whether the local player is currently in a Cobblemon battle.
     */
    public static boolean isBattleActive() {
        return battleActive;
    }

    public static void onBattleStart() {
        if (battleActive) return;
        battleActive = true;

        MusicInterfaceClientRuntime.onBattleStart();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable("musicinterface.cobblemon.paused_for_battle"), true);
        }
    }

    public static void onBattleEnd() {
        if (!battleActive) return;
        battleActive = false;

        MusicInterfaceClientRuntime.onBattleEnd();
    }
}
