/*
 * Gives a set of reusable-input rules its own id so a plugin can register it alongside others.
 */
package com.cyledex.data_energistics.api.crafting.reusable;

import com.cyledex.data_energistics.api.registry.reusable.ReusableInputRules;

import net.minecraft.resources.ResourceLocation;

/**
 * A plugin's reusable-input rules, registered under an id that is unique among them.
 */
public interface ReusableInputRuleAdapter extends ReusableInputRules {
    ResourceLocation id();
}
