// Stand-in for LDLib2's ItemStackTexture: items drawn as a texture (one after another when there are several); the
// items can be swapped in place.
package com.lowdragmc.lowdraglib2.gui.texture;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ItemStackTexture implements IGuiTexture {
    private List<ItemStack> items;

    public ItemStackTexture(ItemStack... items) {
        this.items = List.of(items);
    }

    public ItemStackTexture setItems(ItemStack... items) {
        this.items = List.of(items);
        return this;
    }

    /** Stand-in only: the items shown. */
    public List<ItemStack> getItems() {
        return items;
    }
}
