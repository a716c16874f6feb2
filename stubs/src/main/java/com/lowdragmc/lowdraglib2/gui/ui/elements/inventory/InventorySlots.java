// Stand-in for LDLib2's InventorySlots: the player's inventory as three rows of nine slots and a hotbar of nine. When
// the UI is mounted on a menu, rows hold inventory slots 9..35 and the hotbar 0..8.
package com.lowdragmc.lowdraglib2.gui.ui.elements.inventory;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

import java.util.function.Consumer;

public class InventorySlots extends UIElement {
    public final Row[] rows = {new Row(), new Row(), new Row()};
    public final Row hotbar = new Row();

    public InventorySlots() {
        addChildren(rows);
        addChild(hotbar);
    }

    /** Runs action on every slot: the rows, then the hotbar. */
    public InventorySlots apply(Consumer<ItemSlot> action) {
        for (Row row : rows) {
            for (ItemSlot slot : row.slots) action.accept(slot);
        }
        for (ItemSlot slot : hotbar.slots) action.accept(slot);
        return this;
    }

    public static class Row extends UIElement {
        public final ItemSlot[] slots = new ItemSlot[9];

        public Row() {
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new ItemSlot();
                addChild(slots[i]);
            }
        }
    }
}
