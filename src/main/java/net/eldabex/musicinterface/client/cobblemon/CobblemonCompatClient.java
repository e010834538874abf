/*
 * Hooks the battle start, flee and victory events of an optional mod through reflection, so this
 * code runs whether or not that mod is loaded. init looks up the event fields by name and
 * subscribes a consumer to each. It marks itself initialized only if every step succeeds. Each
 * handler takes the battle from its event and forwards to the bridge only when the local player is
 * among the battle's actors. Any reflective failure is swallowed, which leaves the integration off
 * or the single event ignored.
 */
package net.eldabex.musicinterface.client.cobblemon;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

public class CobblemonCompatClient {
    private static boolean initialized = false;

    public static void init() {
        if (initialized) return;

        try {
            Class<?> cobblemonEvents = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Object battleStarted = cobblemonEvents.getField("BATTLE_STARTED_POST").get(null);
            Object battleFled = cobblemonEvents.getField("BATTLE_FLED").get(null);
            Object battleVictory = cobblemonEvents.getField("BATTLE_VICTORY").get(null);

            // The Method is looked up once on the start event's class and then invoked on all
            // three event objects, so they must share the class that declares subscribe; otherwise
            // invoke throws and initialized stays false.
            Method subscribe = battleStarted.getClass().getMethod("subscribe", Consumer.class);

            // Battle start
            subscribe.invoke(battleStarted, (Consumer<Object>) event -> tryBattleStart(event));

            // Battle end (fled or victory)
            subscribe.invoke(battleFled, (Consumer<Object>) event -> tryBattleEnd(event));
            subscribe.invoke(battleVictory, (Consumer<Object>) event -> tryBattleEnd(event));

            initialized = true;
        } catch (Throwable ignored) {
            // Cobblemon not present or API changed.
        }
    }

    private static void tryBattleStart(Object event) {
        try {
            Method getBattle = event.getClass().getMethod("getBattle");
            Object battle = getBattle.invoke(event);

            if (isLocalPlayerInBattle(battle)) {
                CobblemonBattleBridge.onBattleStart();
            }
        } catch (Throwable ignored) {}
    }

    private static void tryBattleEnd(Object event) {
        try {
            Method getBattle = event.getClass().getMethod("getBattle");
            Object battle = getBattle.invoke(event);

            if (isLocalPlayerInBattle(battle)) {
                CobblemonBattleBridge.onBattleEnd();
            }
        } catch (Throwable ignored) {}
    }

    private static boolean isLocalPlayerInBattle(Object battle) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return false;

            // Look for the local player among the battle's actors
            Method getActors = battle.getClass().getMethod("getActors");
            Iterable<?> actors = (Iterable<?>) getActors.invoke(battle);

            // Only actors whose runtime class name contains PlayerBattleActor are checked, and a
            // UUID equal to the local player's means this client takes part in the battle.
            for (Object actor : actors) {
                if (actor.getClass().getName().contains("PlayerBattleActor")) {
                    Method getUuid = actor.getClass().getMethod("getUuid");
                    Object uuid = getUuid.invoke(actor);
                    if (uuid.equals(mc.player.getUUID())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
