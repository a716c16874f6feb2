/*
 * Allows one multiplication card from this mod in the NeoECOAE integrated working station block,
 * which is grouped in the tooltip under its block translation key.
 */
package com.cyledex.data_energistics.integration.ae.neoecoae.upgrades;

import appeng.api.upgrades.Upgrades;

import cn.dancingsnow.neoecoae.all.NEBlocks;

import com.cyledex.data_energistics.common.data.DEItems;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class NeoEcoAeUpgradeRegistration {
    private NeoEcoAeUpgradeRegistration() {}

    public static void register() {
        Upgrades.add(
                DEItems.MULTIPLICATION_CARD.get(),
                NEBlocks.INTEGRATED_WORKING_STATION.get(),
                1,
                "block.neoecoae.integrated_working_station"
        );
    }
}
