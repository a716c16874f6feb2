/*
 * Intercepts each addFreshEntity call inside GuardianFightManager.processDragonDeath. When the
 * spawned entity is an item drop and ErasureAttachments reports that the guardian blocks recovery,
 * the drop goes into the guardian's capture-drops list instead of the world, and the spawn is
 * reported as successful. In every other case the entity is added normally.
 */
package com.cyledex.data_energistics.mixin.technology.draconicevolution;

import com.brandon3055.draconicevolution.entity.guardian.DraconicGuardianEntity;
import com.brandon3055.draconicevolution.entity.guardian.GuardianFightManager;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the guardian death reward into the guardian's captured drops instead of
 * spawning it, when erasure blocks its recovery.
 */
@Mixin(value = GuardianFightManager.class, remap = false)
public abstract class GuardianEncounterRewardMixin {
    /**
     * The trailing guardian parameter is the processDragonDeath argument, captured after the
     * Operation.
     */
    @WrapOperation(
        method = "processDragonDeath",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z"))
    private boolean dataEnergistics$captureTerminalReward(final Level level, final Entity entity,
                                                          final Operation<Boolean> original,
                                                          final DraconicGuardianEntity guardian) {
        if (entity instanceof ItemEntity drop && ErasureAttachments.blocksRecovery(guardian)) {
            var captured = guardian.captureDrops();
            // A null capture list means drops are not being captured, so the entity falls through
            // to a normal spawn.
            if (captured != null) {
                // With the doMobLoot rule off the reward is dropped entirely, yet true is still
                // returned.
                if (level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
                    captured.add(drop);
                }
                // Report the upstream delivery success without exposing the item.
                return true;
            }
        }
        // Non-item entities, and guardians whose recovery is not blocked, spawn as usual.
        return original.call(level, entity);
    }
}
