/*
 * Checks ServerMusicCommandHelper's search and closest-match lookups against ids fed straight into
 * ServerTrackRegistry for one operator. It also checks the play command's completion and failure
 * message when no ids are known. The registry's state is static, so forget clears the operator's
 * ids after each test.
 */
package net.eldabex.musicinterface.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.eldabex.musicinterface.neoforge.MusicInterfaceNeoForgeCommands;
import net.eldabex.musicinterface.net.ServerTrackRegistry;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** The helper's rules, against ids fed to ServerTrackRegistry. */
class ServerMusicCommandHelperTest {
	final ServerPlayer op = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Op"), true);
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Permission level 4, with output captured in printed so the failure text can be compared
	 * exactly.
	 */
	final CommandSourceStack source = new CommandSourceStack(op, 4, List.of(op), new PrintStream(printed, true, StandardCharsets.UTF_8));

	@AfterEach
	void forget() {
		ServerTrackRegistry.clear(op);
	}

	@Test
	void searchIgnoresCaseAndSorts() {
		ServerTrackRegistry.update(op, List.of("night_Rain", "Rainfall", "dawn", "brain"));
		// Matching ignores case but sorting is plain string order, so the uppercase Rainfall comes
		// before brain.
		assertEquals(List.of("Rainfall", "brain", "night_Rain"), ServerMusicCommandHelper.searchTrackIds(source, "rAIN"));
		assertEquals(List.of(), ServerMusicCommandHelper.searchTrackIds(source, "snow"));
	}

	@Test
	void closestGoesByDistanceThenIdUpToTheLimit() {
		ServerTrackRegistry.update(op, List.of("storms", "aaa", "storm2", "calm", "stork"));
		// stork, storm2 and storms are each one edit from storm, so id order breaks the tie; calm
		// and aaa are farther away.
		assertEquals(List.of("stork", "storm2"), ServerMusicCommandHelper.closestTrackIds(source, "storm", 2));
		assertEquals(List.of("stork", "storm2", "storms", "calm", "aaa"), ServerMusicCommandHelper.closestTrackIds(source, "storm", 9));
		// calm is nearer to clam than aaa is.
		assertEquals(List.of("calm", "aaa"), ServerMusicCommandHelper.closestTrackIds(source, "clam", 2));
	}

	@Test
	void noIdsKnownGivesNothingAndPointsToList() throws Exception {
		assertEquals(List.of(), ServerMusicCommandHelper.closestTrackIds(source, "storm", 5));
		assertEquals(List.of(), ServerMusicCommandHelper.searchTrackIds(source, ""));
		CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
		MusicInterfaceNeoForgeCommands.registerCommands(new RegisterCommandsEvent(dispatcher));
		// With no ids known, the play argument offers no completions.
		assertEquals(List.of(), dispatcher.getCompletionSuggestions("musicinterface play ", source).getList());
		dispatcher.execute("musicinterface play storm @s", source);
		assertEquals("[command failure] Unknown track id: storm. Use /musicinterface list or /musicinterface search <text>.",
			printed.toString(StandardCharsets.UTF_8).strip());
	}
}
