/*
 * Registers this mod's upgrade cards with Advanced AE machines in AE2's upgrade registry. The
 * multiplication card goes on the reaction chamber, and the redstone tuning card goes on both
 * pattern provider sizes.
 */
package com.cyledex.data_energistics.integration.ae.advancedae.upgrades;

import appeng.api.upgrades.Upgrades;

import com.cyledex.data_energistics.common.data.DEItems;

import net.minecraft.world.item.Item;
import net.pedroksl.advanced_ae.common.definitions.AAEBlocks;
import net.pedroksl.advanced_ae.common.definitions.AAEItems;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class AdvancedAeUpgradeRegistration {
    private AdvancedAeUpgradeRegistration() {
    }

    /**
     * Each call allows at most one card per host, and its string groups that host under a
     * translation key in the card's tooltip.
     */
    public static void register() {
        Upgrades.add(DEItems.MULTIPLICATION_CARD.get(), AAEBlocks.REACTION_CHAMBER, 1,
                "block.advanced_ae.reaction_chamber");
        Item redstoneTuningCard = DEItems.REDSTONE_TUNING_CARD.get();
        // Each provider is registered through both its block definition and its item definition,
        // and both share one tooltip key.
        Upgrades.add(redstoneTuningCard, AAEBlocks.SMALL_ADV_PATTERN_PROVIDER, 1,
                "block.advanced_ae.small_adv_pattern_provider");
        Upgrades.add(redstoneTuningCard, AAEItems.SMALL_ADV_PATTERN_PROVIDER, 1,
                "block.advanced_ae.small_adv_pattern_provider");
        Upgrades.add(redstoneTuningCard, AAEBlocks.ADV_PATTERN_PROVIDER, 1,
                "block.advanced_ae.adv_pattern_provider");
        Upgrades.add(redstoneTuningCard, AAEItems.ADV_PATTERN_PROVIDER, 1,
                "block.advanced_ae.adv_pattern_provider");
    }
}
