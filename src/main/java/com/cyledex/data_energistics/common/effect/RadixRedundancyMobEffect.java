/*
 * Declares a harmful effect colored 0x4F9BD1 with no modifiers or tick behavior of its own.
 */
package com.cyledex.data_energistics.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class RadixRedundancyMobEffect extends MobEffect {
    public RadixRedundancyMobEffect() { super(MobEffectCategory.HARMFUL, 0x4F9BD1); }
}
