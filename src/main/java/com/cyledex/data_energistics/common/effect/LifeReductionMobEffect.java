/*
 * Lowers an entity's max health by a fixed fraction for each level of this harmful effect, through
 * a single attribute modifier.
 */
package com.cyledex.data_energistics.common.effect;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Laid on the Sanctifier's caster while it charges. Each level takes a tenth of the final max
 * health: amplifier 0 leaves 90 %, the full charge's amplifier 4 leaves half.
 */
public final class LifeReductionMobEffect extends MobEffect {
    public LifeReductionMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x8B1E3F);
        // The modifier amount is scaled by amplifier + 1, and ADD_MULTIPLIED_TOTAL multiplies the
        // final value by 1 plus that amount: amplifier 4 gives 1 − 0.5. The id keys the modifier,
        // so the effect can find and remove it.
        addAttributeModifier(Attributes.MAX_HEALTH, Data_Energistics.id("life_reduction"), -0.1,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
}
