/*
 * Allows one redstone tuning card in the MEGA Cells pattern provider. The provider is passed as
 * the static field itself, without a get() call, and is grouped under its block translation key.
 */
package com.cyledex.data_energistics.integration.ae.megacells.upgrades;

import appeng.api.upgrades.Upgrades;

import com.cyledex.data_energistics.common.data.DEItems;

import gripe._90.megacells.definition.MEGABlocks;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class MegaCellsUpgradeRegistration {
    private MegaCellsUpgradeRegistration() {}

    public static void register() {
        Upgrades.add(
                DEItems.REDSTONE_TUNING_CARD.get(),
                MEGABlocks.MEGA_PATTERN_PROVIDER,
                1,
                "block.megacells.mega_pattern_provider"
        );
    }
}
