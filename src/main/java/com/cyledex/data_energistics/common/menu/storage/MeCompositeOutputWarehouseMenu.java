/*
 * Builds the menu for an ME composite output warehouse block entity: the parent constructor binds
 * it to the output warehouse menu type, window id, player inventory and host, and the shared
 * compartment UI helper then adds the slots.
 */
package com.cyledex.data_energistics.common.menu.storage;

import com.cyledex.data_energistics.common.blockentity.storage.MeCompositeOutputWarehouseBlockEntity;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.gui.compartment.CompartmentHostUi;

import net.minecraft.world.entity.player.Inventory;

/**
 * The menu for the {@link MeCompositeOutputWarehouseBlockEntity}; its slots are mounted by
 * {@link com.cyledex.data_energistics.common.gui.compartment.CompartmentHostUi}.
 */
public class MeCompositeOutputWarehouseMenu extends CompartmentMenu {

    public MeCompositeOutputWarehouseMenu(int id, Inventory inv, MeCompositeOutputWarehouseBlockEntity host) {
        super(DEMenus.ME_COMPOSITE_OUTPUT_WAREHOUSE.get(), id, inv, host);
        // Uses the output-specific mount routine; the slots added depend on which mount method is
        // called, not on the menu class.
        CompartmentHostUi.mountMeOutput(this);
    }
}
