/*
 * Burns an entity through a data attachment holding an immutable WeaponBurnState. applyWithDecay
 * writes a fresh state. The tick handler then rewrites the state every server tick with one less
 * tick remaining, and deals a pulse whenever the game time modulo 20 matches the stored cadence.
 * The handler is an instance method, so an instance must be registered on the event bus.
 */
package com.cyledex.data_energistics.common.effect;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Weapon burn: damage once a second while it lasts, on the tick of the second the burn started
 * (its cadence). A decaying burn's damage falls with the share of its duration left.
 */
public final class WeaponBurn {
    public static void applyWithDecay(LivingEntity target, @Nullable Entity owner, int duration, float damage) {
        // The negated comparison also rejects a NaN damage.
        if (duration <= 0 || !(damage > 0.0F)) {
            return;
        }
        // Example: a burn applied at game time 1234 gets cadence 14, so it pulses at every game
        // time whose remainder modulo 20 is 14.
        int cadence = (int) (target.level().getGameTime() % 20L);
        // Overwrites any burn already present, so a new burn resets duration, cadence and owner
        // instead of stacking. It starts with afterburn off, decay on, and the full duration as
        // the decay span.
        target.setData(DEAttachments.WEAPON_BURN, new WeaponBurnState(duration, cadence, damage, false, true,
                duration, Optional.ofNullable(owner).map(Entity::getUUID)));
    }

    /** The damage of the next pulse; a decaying burn scales down to zero as it runs out. */
    static float pulse(WeaponBurnState state) {
        if (!state.decayToZero() || state.decayDuration() <= 0) {
            return state.damage();
        }
        // Example: damage 6, decay span 100 and 50 ticks left give 3. The min keeps the factor at
        // 1 when more time remains than the span.
        return state.damage() * Math.min(state.remaining(), state.decayDuration()) / state.decayDuration();
    }

    @SubscribeEvent
    public void tick(EntityTickEvent.Post event) {
        // Only living entities on the server that carry the attachment are processed.
        if (!(event.getEntity() instanceof LivingEntity target) || !(target.level() instanceof ServerLevel level)
                || !target.hasData(DEAttachments.WEAPON_BURN)) {
            return;
        }
        WeaponBurnState state = target.getData(DEAttachments.WEAPON_BURN);
        // Clears a burn that is already spent, or whose bearer is dead, before any pulse.
        if (state.remaining() <= 0 || !target.isAlive()) {
            target.removeData(DEAttachments.WEAPON_BURN);
            return;
        }
        // The pulse is checked before the decrement, so it uses the remaining count from the start
        // of this tick.
        if (level.getGameTime() % 20L == state.cadence()) {
            // The owner is looked up by UUID at each pulse. When it is absent or not loaded, the
            // damage source has no owner.
            Entity owner = state.owner().map(level::getEntity).orElse(null);
            float damage = pulse(state);
            if (damage > 0.0F) {
                WeaponDamage.hurt(target, WeaponDamage.source(target, owner), damage);
            }
        }
        // A remaining count of 1 marks the last tick, so the attachment is removed rather than
        // stored at 0.
        if (!target.isAlive() || state.remaining() <= 1) {
            target.removeData(DEAttachments.WEAPON_BURN);
        } else {
            target.setData(DEAttachments.WEAPON_BURN, new WeaponBurnState(state.remaining() - 1, state.cadence(),
                    state.damage(), state.afterburn(), state.decayToZero(), state.decayDuration(), state.owner()));
        }
    }
}
