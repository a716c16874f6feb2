/*
 * A beneficial status effect with no logic of its own. RadixReboot reacts to its addition and
 * expiry.
 */
package com.cyledex.data_energistics.common.effect.reboot;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class RadixRebootMobEffect extends MobEffect {
    public RadixRebootMobEffect() { super(MobEffectCategory.BENEFICIAL, 0x65EEE9); }
}
