/*
 * Registers this upgrade item against AE2's pattern provider, in both block-entity form and
 * cable-part form. It names the adaptive pattern provider block, its block-entity type and its
 * part item as the matching replacements.
 */
package com.cyledex.data_energistics.common.item.upgrade;

import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.parts.crafting.PatternProviderPart;

import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;

import net.minecraft.world.item.Item;

public class AdaptivePatternProviderUpgradeItem extends BlockAndPartUpgradeItem {
    public AdaptivePatternProviderUpgradeItem(Item.Properties properties) {
        super(properties);
        // The method references defer the registry lookups until the superclass calls them, rather
        // than running them during construction.
        addBlock(PatternProviderBlockEntity.class, DEBlocks.ADAPTIVE_PATTERN_PROVIDER::get, DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY::get);
        addPart(PatternProviderPart.class, DEItems.ADAPTIVE_PATTERN_PROVIDER_PART::get);
    }
}
