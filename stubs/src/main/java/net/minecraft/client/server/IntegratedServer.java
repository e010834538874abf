// Stand-in for Minecraft 1.21.1's IntegratedServer: the single-player server, its players and its command dispatcher.
package net.minecraft.client.server;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class IntegratedServer {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Gives the dispatcher itself; Minecraft's getCommands() returns a Commands object that holds
     * it.
     */
    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }
}
