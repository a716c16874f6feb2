/*
 * Client screen for the ME composite input warehouse menu. It adds nothing to the shared
 * compartment screen base, which receives the menu, player inventory, title and AE2 screen style
 * unchanged.
 */
package com.cyledex.data_energistics.client.screen.storage;

import appeng.client.gui.style.ScreenStyle;

import com.cyledex.data_energistics.client.screen.base.CompartmentScreen;
import com.cyledex.data_energistics.common.menu.storage.MeCompositeInputWarehouseMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MeCompositeInputWarehouseScreen extends CompartmentScreen<MeCompositeInputWarehouseMenu> {
    public MeCompositeInputWarehouseScreen(
            MeCompositeInputWarehouseMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }
}
