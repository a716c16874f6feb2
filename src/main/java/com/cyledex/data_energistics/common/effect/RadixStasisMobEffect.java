/*
 * Declares a harmful effect colored 0x36D7D1 with no behavior defined in this class.
 */
package com.cyledex.data_energistics.common.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class RadixStasisMobEffect extends MobEffect {
    public RadixStasisMobEffect() { super(MobEffectCategory.HARMFUL, 0x36D7D1); }
}
