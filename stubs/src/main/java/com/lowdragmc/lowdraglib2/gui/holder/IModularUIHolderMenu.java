// Stand-in for LDLib2's IModularUIHolderMenu: a menu that shows a ModularUI (LDLib2 mixes it into every menu).
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

public interface IModularUIHolderMenu {
    @Nullable ModularUI getModularUI();

    /** Mounts the UI: the menu gets a slot for each of its item slots. */
    void setModularUI(ModularUI modularUI);

    @Nullable ItemSlot getItemSlot(Slot slot);
}
