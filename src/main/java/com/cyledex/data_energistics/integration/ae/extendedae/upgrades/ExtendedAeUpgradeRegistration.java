/*
 * Registers two of this mod's cards with ExtendedAE machines. The multiplication card goes on the
 * circuit cutter, crystal assembler and extended inscriber. The redstone tuning card goes on the
 * extended pattern provider, in both block and part form. Every entry allows a single card.
 */
package com.cyledex.data_energistics.integration.ae.extendedae.upgrades;

import appeng.api.upgrades.Upgrades;

import com.cyledex.data_energistics.common.data.DEItems;
import com.glodblock.github.extendedae.common.EAESingletons;

import net.minecraft.world.item.Item;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class ExtendedAeUpgradeRegistration {
    private ExtendedAeUpgradeRegistration() {}

    public static void register() {
        Item multiplicationCard = DEItems.MULTIPLICATION_CARD.get();
        Upgrades.add(multiplicationCard, EAESingletons.CIRCUIT_CUTTER, 1, "block.extendedae.circuit_cutter");
        Upgrades.add(multiplicationCard, EAESingletons.CRYSTAL_ASSEMBLER, 1, "block.extendedae.crystal_assembler");
        Upgrades.add(multiplicationCard, EAESingletons.EX_INSCRIBER, 1, "block.extendedae.ex_inscriber");

        // The block and the part share one tooltip group key, so the card lists them as one entry.
        Item redstoneTuningCard = DEItems.REDSTONE_TUNING_CARD.get();
        Upgrades.add(redstoneTuningCard, EAESingletons.EX_PATTERN_PROVIDER, 1, "block.extendedae.ex_pattern_provider");
        Upgrades.add(redstoneTuningCard, EAESingletons.EX_PATTERN_PROVIDER_PART, 1, "block.extendedae.ex_pattern_provider");
    }
}
