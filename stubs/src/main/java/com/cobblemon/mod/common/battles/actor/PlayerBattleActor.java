// Stand-in for Cobblemon's PlayerBattleActor: a player in a battle.
package com.cobblemon.mod.common.battles.actor;

import java.util.UUID;

public final class PlayerBattleActor extends BattleActor {
    public PlayerBattleActor(UUID uuid) {
        super(uuid);
    }
}
