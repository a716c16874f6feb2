/*
 * Kills a living target inside an erasure context and reads that context's state to report how far
 * the kill got. complete gives the generic living outcome, and other executors call settle with
 * their own completed outcome.
 */
package com.cyledex.data_energistics.common.combat.erasure.lifecycle;

import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureOutcome;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/** The shared lethal settlement: the target dies under an erasure context, and cannot recover. */
public final class LivingDeathSettlement {
    private LivingDeathSettlement() {
    }

    public static ErasureOutcome complete(LivingEntity target, ErasureStrike strike, UUID execution) {
        return settle(target, strike, execution, ErasureOutcome.LIVING_DEATH_COMPLETED);
    }

    /**
     * Opens the context, drops health to zero and runs the death with a generic-kill source, which
     * the death mixins route through the context. Nothing changed: failed before commit; dead:
     * {@code completed}; anything between: a partial failure.
     */
    public static ErasureOutcome settle(LivingEntity target, ErasureStrike strike, UUID execution, ErasureOutcome completed) {
        // The context is opened before anything changes and is closed when the block exits,
        // whether by a return or by a throw from die.
        try (ErasureContext context = new ErasureContext(target, strike.strikeId(), execution, strike.initiatorId())) {
            ErasureState state = context.state();
            // Health reaches zero before die runs, so the target already counts as dead or dying.
            target.setHealth(0.0F);
            target.die(target.damageSources().genericKill());
            if (!state.deathStarted() && target.isDeadOrDying()) {
                // The entity's own death ran in place of the replaced one: the old life is over all the same.
                state.completeDeathBody();
            }
            if (state.deathCompleted()) {
                return completed;
            }
            // E.g. a target that had 20 health, with no death started and none completed: below 20
            // now is a partial failure, and still at 20 means it failed before commit.
            return state.deathStarted() || target.getHealth() < context.initialHealth()
                    ? ErasureOutcome.PARTIAL_FAILURE
                    : ErasureOutcome.FAILED_BEFORE_COMMIT;
        }
    }
}
