/*
 * Builds the server-side /musicinterface command tree, which sends open, play and stop requests to
 * players over the mod's channels and lists or searches track ids through
 * ServerMusicCommandHelper. Play and stop count the targets that were sent a packet and report
 * skipped players whose connection lacks the channel. Each command returns that count or the
 * number of ids shown, and 0 on failure.
 */
package net.eldabex.musicinterface.neoforge;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.eldabex.musicinterface.command.ServerMusicCommandHelper;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class MusicInterfaceNeoForgeCommands {
    private MusicInterfaceNeoForgeCommands() {
    }

    public static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("musicinterface")
                // No arguments: send the OpenGuiPayload to the player who ran the command.
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    var entity = ctx.getSource().getEntity();
                    if (entity instanceof ServerPlayer sp) {
                        MusicInterfaceNeoForgeNet.sendOpenGui(sp);
                        return 1;
                    }
                    // Non-player sources such as the console get 0 and no message. A player
                    // without the channel gets 1 even though sendOpenGui drops the request
                    // silently.
                    return 0;
                })
                // /musicinterface play <id> <targets>
                .then(Commands.literal("play")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .suggests(ServerMusicCommandHelper::suggestTrackIds)
                        .then(Commands.argument("targets", EntityArgument.players())
                            .executes(ctx -> {
                                String id = StringArgumentType.getString(ctx, "id");
                                Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                // The id is checked once before any packet is sent, so an unknown
                                // id sends nothing and the reply lists up to five near matches.
                                if (!ServerMusicCommandHelper.trackExists(ctx.getSource(), id)) {
                                    ctx.getSource().sendFailure(net.minecraft.network.chat.Component.literal(unknownTrackMessage(ctx.getSource(), id)));
                                    return 0;
                                }
                                // Each target is tried on its own, so one unsupported player does
                                // not block the rest. For example, three targets with one lacking
                                // the channel give sent = 2 and one skipped name.
                                int sent = 0;
                                List<String> unsupported = new ArrayList<>();
                                for (ServerPlayer p : targets) {
                                    if (MusicInterfaceNeoForgeNet.sendPlayTrack(p, id)) {
                                        sent++;
                                    } else {
                                        unsupported.add(p.getGameProfile().getName());
                                    }
                                }
                                sendDispatchResult(ctx.getSource(), "play '" + id + "'", sent, unsupported);
                                // The result is the number of players reached, so a command block
                                // sees 0 when nobody could receive the request.
                                return sent;
                            })
                        )
                    )
                )
                // /musicinterface stop <targets> [fade]
                .then(Commands.literal("stop")
                    .then(Commands.argument("targets", EntityArgument.players())
                        .executes(ctx -> stopTargets(ctx, false))
                        .then(Commands.literal("fade")
                            .executes(ctx -> stopTargets(ctx, true))
                        )
                    )
                )
                // /musicinterface list
                .then(Commands.literal("list")
                    .executes(ctx -> {
                        // The helper's result is copied into a new list before it is used here.
                        List<String> ids = new ArrayList<>(ServerMusicCommandHelper.availableTrackIds(ctx.getSource()));

                        if (ids.isEmpty()) {
                            ctx.getSource().sendFailure(net.minecraft.network.chat.Component.literal(
                                "No track IDs found in music_data.json."));
                            return 0;
                        }
                        ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                            "Available track IDs (" + ids.size() + "): " + String.join(", ", ids)), false);
                        // The number of ids shown becomes the command result.
                        return ids.size();
                    })
                )
                // /musicinterface search <query>
                .then(Commands.literal("search")
                    .then(Commands.argument("query", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            String query = StringArgumentType.getString(ctx, "query");
                            List<String> matches = ServerMusicCommandHelper.searchTrackIds(ctx.getSource(), query);
                            if (matches.isEmpty()) {
                                ctx.getSource().sendFailure(net.minecraft.network.chat.Component.literal(
                                    "No track IDs matched '" + query + "'."));
                                return 0;
                            }
                            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component.literal(
                                "Track IDs matching '" + query + "' (" + matches.size() + "): " + String.join(", ", matches)), false);
                            return matches.size();
                        })
                    )
                )
        );
    }

    /**
     * Shared by both stop forms: it sends a stop with the given fade flag to each target that has
     * the channel and returns how many received it.
     */
    private static int stopTargets(CommandContext<CommandSourceStack> ctx, boolean fade) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        int sent = 0;
        List<String> unsupported = new ArrayList<>();
        for (ServerPlayer player : targets) {
            if (MusicInterfaceNeoForgeNet.sendStopTrack(player, fade)) {
                sent++;
            } else {
                unsupported.add(player.getGameProfile().getName());
            }
        }
        sendDispatchResult(ctx.getSource(), fade ? "stop with fade" : "stop", sent, unsupported);
        return sent;
    }

    /**
     * The sent count is always reported, even when it is 0, and a separate failure line naming the
     * skipped players, comma-separated, is added only when some were skipped.
     */
    private static void sendDispatchResult(CommandSourceStack source, String action, int sent, List<String> unsupported) {
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
            "Sent " + action + " request to " + sent + " player(s)."), false);
        if (!unsupported.isEmpty()) {
            source.sendFailure(net.minecraft.network.chat.Component.literal(
                "Skipped " + unsupported.size() + " player(s) without Music Interface support: " + String.join(", ", unsupported)));
        }
    }

    private static String unknownTrackMessage(CommandSourceStack source, String id) {
        // At most five closest ids are requested; when none come back, the message points to the
        // list and search subcommands instead.
        List<String> suggestions = ServerMusicCommandHelper.closestTrackIds(source, id, 5);
        if (suggestions.isEmpty()) {
            return "Unknown track id: " + id + ". Use /musicinterface list or /musicinterface search <text>.";
        }
        return "Unknown track id: " + id + ". Did you mean: " + String.join(", ", suggestions) + "?";
    }

}
