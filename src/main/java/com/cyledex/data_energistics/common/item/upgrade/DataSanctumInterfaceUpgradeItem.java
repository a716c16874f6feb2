/*
 * Registers this upgrade item against AE2's interface, in both block-entity form and cable-part
 * form. It names the Data Sanctum interface block, its block-entity type and its part item as the
 * matching replacements.
 */
package com.cyledex.data_energistics.common.item.upgrade;

import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.parts.misc.InterfacePart;

import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;

import net.minecraft.world.item.Item;

public class DataSanctumInterfaceUpgradeItem extends BlockAndPartUpgradeItem {
    public DataSanctumInterfaceUpgradeItem(Item.Properties properties) {
        super(properties);
        // The method references defer the registry lookups until the superclass calls them.
        addBlock(InterfaceBlockEntity.class, DEBlocks.DATA_SANCTUM_INTERFACE::get, DEBlockEntities.DATA_SANCTUM_INTERFACE_BLOCK_ENTITY::get);
        addPart(InterfacePart.class, DEItems.DATA_SANCTUM_INTERFACE_PART::get);
    }
}
