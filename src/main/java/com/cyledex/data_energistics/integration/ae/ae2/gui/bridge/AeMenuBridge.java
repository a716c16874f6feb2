/*
 * Wraps an AE2 menu for a LowDragLib ModularUI: create delegates to LdlibAeMenuBridge, wrap turns
 * a vanilla Slot into an AeItemSlot, and mount attaches the UI.
 */
package com.cyledex.data_energistics.integration.ae.ae2.gui.bridge;

import appeng.menu.AEBaseMenu;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.world.inventory.Slot;

public interface AeMenuBridge {

    static AeMenuBridge create(AEBaseMenu menu) {
        return LdlibAeMenuBridge.create(menu);
    }

    AeItemSlot wrap(Slot slot);
    void mount(ModularUI ui);
}
