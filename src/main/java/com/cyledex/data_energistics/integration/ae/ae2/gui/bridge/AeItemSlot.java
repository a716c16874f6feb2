package com.cyledex.data_energistics.integration.ae.ae2.gui.bridge;

import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

import net.minecraft.world.inventory.Slot;

/**
 * An LDLib2 item slot that shows and works one slot of an AE2 menu.
 */
public class AeItemSlot extends ItemSlot {
    public AeItemSlot(Slot slot) {
        super(slot);
    }
}
