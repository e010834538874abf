// Stand-in for Cobblemon's BattleActor: one side of a battle, by UUID.
package com.cobblemon.mod.common.battles.actor;

import java.util.UUID;

public abstract class BattleActor {
    private final UUID uuid;

    protected BattleActor(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
