/*
 * Builds the menu for a composite warehouse block entity: the parent constructor binds it to the
 * composite warehouse menu type, window id, player inventory and host, and the shared compartment
 * UI helper then adds the slots.
 */
package com.cyledex.data_energistics.common.menu.storage;

import com.cyledex.data_energistics.common.blockentity.storage.CompositeWarehouseBlockEntity;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.gui.compartment.CompartmentHostUi;

import net.minecraft.world.entity.player.Inventory;

/**
 * The menu for the {@link CompositeWarehouseBlockEntity}; its slots are mounted by
 * {@link com.cyledex.data_energistics.common.gui.compartment.CompartmentHostUi}.
 */
public class CompositeWarehouseMenu extends CompartmentMenu {

    public CompositeWarehouseMenu(int id, Inventory inv, CompositeWarehouseBlockEntity host) {
        super(DEMenus.COMPOSITE_WAREHOUSE.get(), id, inv, host);
        // Slots can only be mounted after the superclass constructor, which Java runs first, has
        // bound the menu to its id, inventory and host.
        CompartmentHostUi.mountCompositeWarehouse(this);
    }
}
