// Stand-in for Cobblemon's battle events (started, fled, victory): each carries its battle.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.battles.PokemonBattle;

public final class BattleEvent {
    private final PokemonBattle battle;

    public BattleEvent(PokemonBattle battle) {
        this.battle = battle;
    }

    public PokemonBattle getBattle() {
        return battle;
    }
}
