// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command, with what permission, and where its
// feedback is printed.
package net.minecraft.commands;

import java.io.PrintStream;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final int permissionLevel;
    private final List<ServerPlayer> players;
    private final PrintStream out;

    public CommandSourceStack(Entity entity, int permissionLevel, List<ServerPlayer> players, PrintStream out) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.players = players;
        this.out = out;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Stand-in: the players online on the server. */
    public List<ServerPlayer> players() {
        return players;
    }

    /**
     * Only prints, ignoring broadcastToAdmins, where Minecraft can also relay the message to
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        out.println("[command] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        out.println("[command failure] " + message.getString());
    }
}
