/*
 * Lets this mod's redstone tuning card be installed, one per host, in Applied Create's andesite
 * and brass pattern providers, each as a block and as a part item. Every part is registered under
 * the same tooltip group key as its block, so the card lists the two forms as one entry. Loading
 * the class requires Applied Create, whose definitions are read through its Kotlin companion
 * object.
 */
package com.cyledex.data_energistics.integration.ae.appliedcreate.upgrades;

import appeng.api.upgrades.Upgrades;

import com.cyledex.data_energistics.common.data.DEItems;
import com.loliball.appliedcreate.AppliedCreate;

import net.minecraft.world.item.Item;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class AppliedCreateUpgradeRegistration {
    private AppliedCreateUpgradeRegistration() {}

    public static void register() {
        Item redstoneTuningCard = DEItems.REDSTONE_TUNING_CARD.get();
        // Kotlin companion getters are reached from Java through this static Companion instance,
        // and the result of each getter is unwrapped with get().
        AppliedCreate.Companion definitions = AppliedCreate.Companion;

        Upgrades.add(
                redstoneTuningCard,
                definitions.getANDESITE_PATTERN_PROVIDER_BLOCK().get(),
                1,
                "block.appliedcreate.andesite_pattern_provider"
        );
        Upgrades.add(
                redstoneTuningCard,
                definitions.getANDESITE_PATTERN_PROVIDER_PART_ITEM().get(),
                1,
                "block.appliedcreate.andesite_pattern_provider"
        );
        Upgrades.add(
                redstoneTuningCard,
                definitions.getBRASS_PATTERN_PROVIDER_BLOCK().get(),
                1,
                "block.appliedcreate.brass_pattern_provider"
        );
        Upgrades.add(
                redstoneTuningCard,
                definitions.getBRASS_PATTERN_PROVIDER_PART_ITEM().get(),
                1,
                "block.appliedcreate.brass_pattern_provider"
        );
    }
}
