/*
 * Reusable input rule adapter for ProjectE. It marks the Philosopher's Stone item key as reusable,
 * so crafting patterns keep it rather than use it up.
 */
package com.cyledex.data_energistics.integration.magic.projecte.reusable;

import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputContext;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRule;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRuleAdapter;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * ProjectE's Philosopher's Stone comes back from every craft it takes part in, so a pattern holds it instead of
 * consuming it.
 */
public final class ProjectEReusableInputs implements ReusableInputRuleAdapter {
    /**
     * Compared against the item's registry ID only, so every variant of the stone matches,
     * whatever its components.
     */
    private static final ResourceLocation PHILOSOPHERS_STONE =
            ResourceLocation.fromNamespaceAndPath("projecte", "philosophers_stone");

    @Override
    public ResourceLocation id() {
        return Data_Energistics.id("projecte");
    }

    @Override
    public Optional<ReusableInputRule> resolve(ReusableInputContext context) {
        return context.input() instanceof AEItemKey item && PHILOSOPHERS_STONE.equals(item.getId())
                ? Optional.of(new ReusableInputRule(item))
                : Optional.empty();
    }
}
