/*
 * Registers which upgrade cards fit into which machines in both directions. This mod's cards go
 * into Crystal Science machines and pattern providers, and a Crystal Science card goes into this
 * mod's data sanctum interface. Each Upgrades.add call allows a card in one target, with a maximum
 * count and a translation key that groups targets for display. Every .get() resolves a registered
 * block or item, so this should run only after both mods' registries are populated.
 */
package com.cyledex.data_energistics.integration.ae.ae2cs.upgrades;

import appeng.api.upgrades.Upgrades;

import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;

import io.github.lounode.ae2cs.common.init.AECSBlocks;
import io.github.lounode.ae2cs.common.init.AECSItems;
import io.github.lounode.ae2cs.common.init.AECSParts;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class Ae2CrystalScienceUpgradeRegistration {
    private Ae2CrystalScienceUpgradeRegistration() {
    }

    public static void register() {
        // The trailing 1 in each call caps this card at one per machine; six processing machines
        // accept it.
        var multiplicationCard = DEItems.MULTIPLICATION_CARD.get();
        Upgrades.add(multiplicationCard, AECSBlocks.CRYSTAL_VIBRATION_CHAMBER_BLOCK.get(), 1, "block.ae2cs.crystal_vibration_chamber");
        Upgrades.add(multiplicationCard, AECSBlocks.ENTROPY_VARIATION_REACTION_CHAMBER_BLOCK.get(), 1, "block.ae2cs.entropy_variation_reaction_chamber");
        Upgrades.add(multiplicationCard, AECSBlocks.CRYSTAL_AGGREGATOR_BLOCK.get(), 1, "block.ae2cs.crystal_aggregator");
        Upgrades.add(multiplicationCard, AECSBlocks.CRYSTAL_PULVERIZER_BLOCK.get(), 1, "block.ae2cs.crystal_pulverizer");
        Upgrades.add(multiplicationCard, AECSBlocks.CIRCUIT_ETCHER_BLOCK.get(), 1, "block.ae2cs.circuit_etcher");
        Upgrades.add(multiplicationCard, AECSBlocks.CRYSTAL_GROWTH_CHAMBER_BLOCK.get(), 1, "block.ae2cs.crystal_growth_chamber");

        // Pattern providers exist as both a block and a cable part, so each form is registered
        // separately. Each pair shares one key, so the two forms list as one target. The extended
        // resonating pair reuses the resonating key.
        var redstoneTuningCard = DEItems.REDSTONE_TUNING_CARD.get();
        Upgrades.add(redstoneTuningCard, AECSBlocks.SIMPLE_PATTERN_PROVIDER_BLOCK.get(), 1, "block.ae2cs.simple_pattern_provider");
        Upgrades.add(redstoneTuningCard, AECSParts.SIMPLE_PATTERN_PROVIDER_PART.get(), 1, "block.ae2cs.simple_pattern_provider");
        Upgrades.add(redstoneTuningCard, AECSBlocks.RESONATING_PATTERN_PROVIDER_BLOCK.get(), 1, "block.ae2cs.resonating_pattern_provider");
        Upgrades.add(redstoneTuningCard, AECSParts.RESONATING_PATTERN_PROVIDER_PART.get(), 1, "block.ae2cs.resonating_pattern_provider");
        Upgrades.add(redstoneTuningCard, AECSBlocks.EX_RESONATING_PATTERN_PROVIDER_BLOCK.get(), 1, "block.ae2cs.resonating_pattern_provider");
        Upgrades.add(redstoneTuningCard, AECSParts.EX_RESONATING_PATTERN_PROVIDER_PART.get(), 1, "block.ae2cs.resonating_pattern_provider");
        Upgrades.add(redstoneTuningCard, AECSBlocks.METEORITE_PATTERN_PROVIDER_BLOCK.get(), 1, "block.ae2cs.meteorite_pattern_provider");
        Upgrades.add(redstoneTuningCard, AECSParts.METEORITE_PATTERN_PROVIDER_PART.get(), 1, "block.ae2cs.meteorite_pattern_provider");

        // The growth card goes into both the block and the part form of the interface. The part
        // uses an item key because it is registered as an item.
        Upgrades.add(AECSItems.crystalGrowthCard.get(), DEBlocks.DATA_SANCTUM_INTERFACE.get(), 1,
                "block.data_energistics.data_sanctum_interface");
        Upgrades.add(AECSItems.crystalGrowthCard.get(), DEItems.DATA_SANCTUM_INTERFACE_PART.get(), 1,
                "item.data_energistics.data_sanctum_interface_part");
    }
}
