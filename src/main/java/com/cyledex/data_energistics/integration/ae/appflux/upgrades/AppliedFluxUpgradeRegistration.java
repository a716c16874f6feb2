/*
 * Registers the Applied Flux induction card as an upgrade for this mod's data sanctum interface
 * and adaptive pattern provider, each in block and part-item form. Every Upgrades.add call allows
 * at most one card per host and files the host under a tooltip group key. The class references
 * Applied Flux types directly, so it can only be loaded when that mod is present.
 */
package com.cyledex.data_energistics.integration.ae.appflux.upgrades;

import appeng.api.upgrades.Upgrades;

import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;
import com.glodblock.github.appflux.common.AFSingletons;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class AppliedFluxUpgradeRegistration {
    private AppliedFluxUpgradeRegistration() {}

    public static void register() {
        Upgrades.add(
                AFSingletons.INDUCTION_CARD,
                DEBlocks.DATA_SANCTUM_INTERFACE.get(),
                1,
                "block.data_energistics.data_sanctum_interface"
        );
        Upgrades.add(
                AFSingletons.INDUCTION_CARD,
                DEItems.DATA_SANCTUM_INTERFACE_PART.get(),
                1,
                "item.data_energistics.data_sanctum_interface_part"
        );
        Upgrades.add(
                AFSingletons.INDUCTION_CARD,
                DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get(),
                1,
                "block.data_energistics.adaptive_pattern_provider"
        );
        // The part item reuses the block's group key, so the card's tooltip lists both forms as
        // one entry.
        Upgrades.add(
                AFSingletons.INDUCTION_CARD,
                DEItems.ADAPTIVE_PATTERN_PROVIDER_PART.get(),
                1,
                "block.data_energistics.adaptive_pattern_provider"
        );
    }
}
