/*
 * A closed set of plans: no carrier, or a biology, ore or crop source, each holding its own data
 * production rule set.
 */
package com.cyledex.data_energistics.common.blockentity.machine.mimetic;

import com.cyledex.data_energistics.api.production.rule.DataProductionRuleSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

public sealed interface MimeticCarrierPlan
        permits MimeticCarrierPlan.Empty, MimeticCarrierPlan.Biology, MimeticCarrierPlan.Ore, MimeticCarrierPlan.Crop {

    /**
     * A singleton for when there is no carrier.
     */
    enum Empty implements MimeticCarrierPlan {
        INSTANCE
    }

    /**
     * entityType may be null while entityId is always present.
     */
    record Biology(ResourceLocation entityId, @Nullable EntityType<?> entityType, DataProductionRuleSet rules)
            implements MimeticCarrierPlan {
    }

    /**
     * Carries the recorded id and default loot output.
     */
    record Ore(ResourceLocation recordedId, DataProductionRuleSet rules, MimeticGeneratedOutput defaultLoot)
            implements MimeticCarrierPlan {
    }

    /**
     * Holds built-in loot and a fallback output; the recorded id, loot table and source block may
     * each be null.
     */
    record Crop(
            @Nullable ResourceLocation recordedId,
            DataProductionRuleSet rules,
            MimeticGeneratedOutput builtInLoot,
            @Nullable ResourceLocation lootTableId,
            @Nullable Block sourceBlock,
            MimeticGeneratedOutput fallback) implements MimeticCarrierPlan {
    }
}
