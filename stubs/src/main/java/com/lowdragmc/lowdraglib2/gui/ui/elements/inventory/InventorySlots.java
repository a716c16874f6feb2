// Stand-in for LDLib2's InventorySlots: the player's inventory as three rows of nine slots and a hotbar of nine.
package com.lowdragmc.lowdraglib2.gui.ui.elements.inventory;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

public class InventorySlots extends UIElement {
    public final SlotRow[] rows = {new SlotRow(), new SlotRow(), new SlotRow()};
    public final SlotRow hotbar = new SlotRow();

    public static class SlotRow extends UIElement {
        public final ItemSlot[] slots = new ItemSlot[9];

        public SlotRow() {
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new ItemSlot();
            }
        }
    }
}
