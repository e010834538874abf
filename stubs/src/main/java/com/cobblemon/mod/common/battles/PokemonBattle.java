// Stand-in for Cobblemon's PokemonBattle: its actors.
package com.cobblemon.mod.common.battles;

import java.util.List;

import com.cobblemon.mod.common.battles.actor.BattleActor;

public final class PokemonBattle {
    private final List<BattleActor> actors;

    public PokemonBattle(List<BattleActor> actors) {
        this.actors = actors;
    }

    public Iterable<BattleActor> getActors() {
        return actors;
    }
}
