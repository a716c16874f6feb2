// Stand-in for LDLib2's InventorySlots: the player's inventory as three rows of nine slots and a hotbar of nine, bound
// to the player's inventory when the ModularUI is made for a player: rows hold inventory slots 9..35, the hotbar 0..8.
package com.lowdragmc.lowdraglib2.gui.ui.elements.inventory;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

import java.util.function.Consumer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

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

    /** The rows show inventory slots 9..35, the hotbar 0..8. */
    public void bind(Inventory inventory) {
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < 9; column++) {
                rows[row].slots[column].bind(new Slot(inventory, 9 + row * 9 + column, 0, 0));
            }
        }
        for (int column = 0; column < 9; column++) {
            hotbar.slots[column].bind(new Slot(inventory, column, 0, 0));
        }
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
