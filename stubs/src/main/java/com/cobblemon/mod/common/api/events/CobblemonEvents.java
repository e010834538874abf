// Stand-in for Cobblemon's CobblemonEvents: the battle events that the mod subscribes to.
package com.cobblemon.mod.common.api.events;

public final class CobblemonEvents {
    public static final EventObservable<BattleEvent> BATTLE_STARTED_POST = new EventObservable<>();
    public static final EventObservable<BattleEvent> BATTLE_FLED = new EventObservable<>();
    public static final EventObservable<BattleEvent> BATTLE_VICTORY = new EventObservable<>();

    private CobblemonEvents() {
    }
}
