/*
 * A neutral status effect that shares the reboot effect's color. RadixReboot uses it as the
 * cooldown marker and keeps it in step with the saved cooldown data.
 */
package com.cyledex.data_energistics.common.effect.reboot;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;

/** Visible cooldown marker that no effect cure can remove. */
public final class RadixRebootCooldownMobEffect extends MobEffect {
    public RadixRebootCooldownMobEffect() { super(MobEffectCategory.NEUTRAL, 0x65EEE9); }

    /**
     * Clearing the supplied set gives every instance of this effect an empty cure list.
     */
    @Override public void fillEffectCures(java.util.Set<EffectCure> cures, MobEffectInstance instance) { cures.clear(); }
}
