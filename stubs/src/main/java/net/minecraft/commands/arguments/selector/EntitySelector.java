// Stand-in for Minecraft 1.21.1's EntitySelector: a player name, @s, @p or @a.
package net.minecraft.commands.arguments.selector;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String selector;

    public EntitySelector(String selector) {
        this.selector = selector;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = source.players();
        return switch (selector) {
            case "@a" -> List.copyOf(players);
            case "@s" -> source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            // Takes the source itself or the first player, where Minecraft takes the player
            // nearest the source's position.
            case "@p" -> source.getEntity() instanceof ServerPlayer self ? List.of(self) : players.stream().limit(1).toList();
            default -> players.stream().filter(p -> p.getGameProfile().getName().equals(selector)).toList();
        };
    }
}
