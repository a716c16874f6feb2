/*
 * Allows one multiplication card from this mod in each of ExtendedAE Plus's circuit cutter plus
 * and crystal assembler plus. Both machines are taken in item form from that mod's item registry.
 */
package com.cyledex.data_energistics.integration.ae.extendedaeplus.upgrades;

import appeng.api.upgrades.Upgrades;

import com.extendedae_plus.init.ModItems;
import com.cyledex.data_energistics.common.data.DEItems;

import net.minecraft.world.item.Item;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class ExtendedAePlusUpgradeRegistration {
    private ExtendedAePlusUpgradeRegistration() {}

    public static void register() {
        // The card is fetched once and reused for both registrations.
        Item multiplicationCard = DEItems.MULTIPLICATION_CARD.get();
        Upgrades.add(multiplicationCard, ModItems.CIRCUIT_CUTTER_PLUS.get(), 1, "block.extendedae_plus.circuit_cutter_plus");
        Upgrades.add(multiplicationCard, ModItems.CRYSTAL_ASSEMBLER_PLUS.get(), 1, "block.extendedae_plus.crystal_assembler_plus");
    }
}
