/*
 * Builds the menu for an ME composite input warehouse block entity: the parent constructor binds
 * it to the input warehouse menu type, window id, player inventory and host, and the shared
 * compartment UI helper then adds the slots.
 */
package com.cyledex.data_energistics.common.menu.storage;

import com.cyledex.data_energistics.common.blockentity.storage.MeCompositeInputWarehouseBlockEntity;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.gui.compartment.CompartmentHostUi;

import net.minecraft.world.entity.player.Inventory;

/**
 * The menu for the {@link MeCompositeInputWarehouseBlockEntity}; its slots are mounted by
 * {@link com.cyledex.data_energistics.common.gui.compartment.CompartmentHostUi}.
 */
public class MeCompositeInputWarehouseMenu extends CompartmentMenu {

    public MeCompositeInputWarehouseMenu(int id, Inventory inv, MeCompositeInputWarehouseBlockEntity host) {
        super(DEMenus.ME_COMPOSITE_INPUT_WAREHOUSE.get(), id, inv, host);
        // Uses the input-specific mount routine; the slots added depend on which mount method is
        // called, not on the menu class.
        CompartmentHostUi.mountMeInput(this);
    }
}
