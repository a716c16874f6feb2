// Stand-in for LDLib2's ItemSlot: an element showing one item slot, over a menu's native slot once it is bound.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

public class ItemSlot extends UIElement {
    private @Nullable Slot slot;

    public ItemSlot() {
    }

    public ItemSlot(Slot slot) {
        this.slot = slot;
    }

    public @Nullable Slot getSlot() {
        return slot;
    }

    public ItemSlot bind(Slot slot) {
        this.slot = slot;
        return this;
    }
}
