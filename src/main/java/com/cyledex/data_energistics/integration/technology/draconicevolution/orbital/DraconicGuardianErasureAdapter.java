/*
 * Handles erasure strikes against Draconic Evolution's chaos guardian. `supports` screens the
 * target, `execute` settles its death with the guardian encounter outcome, and `completeEncounter`
 * tells the guardian's fight manager that the guardian died.
 */
package com.cyledex.data_energistics.integration.technology.draconicevolution.orbital;

import com.brandon3055.draconicevolution.entity.guardian.DraconicGuardianEntity;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.LivingDeathSettlement;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureOutcome;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Erasure of Draconic Evolution's chaos guardian: its death settles like any living death, and its
 * encounter is closed through the fight manager instead of dropping experience. Only reached while
 * Draconic Evolution is loaded.
 */
public final class DraconicGuardianErasureAdapter {
    private DraconicGuardianErasureAdapter() {
    }

    /**
     * The check callers make before calling `execute`.
     */
    public static boolean supports(Entity entity) {
        return entity instanceof DraconicGuardianEntity;
    }

    public static ErasureOutcome execute(Entity target, ErasureStrike strike, UUID execution) {
        // The cast holds only for entities that passed `supports`, since every guardian is a
        // `LivingEntity`.
        return LivingDeathSettlement.settle((LivingEntity) target, strike, execution, ErasureOutcome.GUARDIAN_ENCOUNTER_COMPLETED);
    }

    public static void completeEncounter(LivingEntity entity, DamageSource source) {
        // A guardian with no fight manager is left alone, so no encounter processing happens for
        // it.
        if (entity instanceof DraconicGuardianEntity guardian && guardian.getFightManager() != null) {
            guardian.getFightManager().processDragonDeath(guardian);
        }
    }
}
