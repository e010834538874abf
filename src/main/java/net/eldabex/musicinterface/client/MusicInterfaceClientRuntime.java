package net.eldabex.musicinterface.client;

import net.minecraft.client.Minecraft;

/**
 * Per-tick duties beside the scheduler: keeps vanilla music in line with the settings, and holds
 * custom music while a Cobblemon battle of the local player runs. Does nothing until the client
 * exists.
 */
public final class MusicInterfaceClientRuntime {
	private static boolean battleSuspended = false;

	private MusicInterfaceClientRuntime() {
	}

	/**
	 * True from a battle's start to its end; automatic play holds and the screen refuses controls.
	 */
	public static boolean isBattleSuspended() {
		return battleSuspended;
	}

	public static void clientTick() {
		MusicInterfaceClient client = MusicInterfaceClient.get();
		if (client == null) return;

		Minecraft mc = Minecraft.getInstance();
		boolean vanillaAllowed = mc.level != null ? client.config.vanillaMusicEnabled : client.config.allowMenuMusic;
		// A custom track, including one still fading out, keeps the music to itself.
		if (!vanillaAllowed || client.player.isPlaying()) {
			mc.getMusicManager().stopPlaying();
		}
	}

	/**
	 * Fades the custom track out and keeps it, with the queue, for the battle's end.
	 */
	public static void onBattleStart() {
		battleSuspended = true;
		MusicInterfaceClient client = MusicInterfaceClient.get();
		if (client != null) client.scheduler.pauseForBattle();
	}

	/**
	 * Plays the interrupted track again, or lets automatic play go on where it held.
	 */
	public static void onBattleEnd() {
		battleSuspended = false;
		MusicInterfaceClient client = MusicInterfaceClient.get();
		if (client != null) client.scheduler.resumeAfterBattle();
	}
}
