// Stand-in for Cobblemon's wild Pokemon side of a battle.
package com.cobblemon.mod.common.battles.actor;

import java.util.UUID;

public final class WildBattleActor extends BattleActor {
    public WildBattleActor(UUID uuid) {
        super(uuid);
    }
}
