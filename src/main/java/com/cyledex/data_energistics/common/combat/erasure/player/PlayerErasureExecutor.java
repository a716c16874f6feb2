/*
 * Erases a player through the shared lethal settlement; the only difference from a living target
 * is that a completed death is reported as a player death.
 */
package com.cyledex.data_energistics.common.combat.erasure.player;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.LivingDeathSettlement;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureOutcome;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Erases a player: the death runs through the erasure context, and the new life starts clean. */
public final class PlayerErasureExecutor {
    private PlayerErasureExecutor() {
    }

    public static ErasureOutcome execute(ServerPlayer player, ErasureStrike strike, UUID execution) {
        // The partial and before-commit outcomes come back from the settlement unchanged.
        return LivingDeathSettlement.settle(player, strike, execution, ErasureOutcome.PLAYER_DEATH_COMPLETED);
    }
}
