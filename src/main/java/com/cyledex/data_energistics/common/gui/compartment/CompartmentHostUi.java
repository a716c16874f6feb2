/*
 * Builds the one ModularUI shared by the four compartment menus and binds it to the menu. Each
 * public entry point hands its CompartmentMenu to mount. Mount refuses a menu that already has a
 * UI or slots. It then builds a titled window, a grid of LabelledSlot elements over the host's
 * container, and the player inventory. Finally it stores the result on the menu through
 * IModularUIHolderMenu. LabelledSlot ties each slot back to the CompartmentBlockEntity for its
 * placement rule and its label tile.
 */
package com.cyledex.data_energistics.common.gui.compartment;

import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.api.gui.style.SharedBackpackStyles;
import com.cyledex.data_energistics.common.blockentity.storage.CompartmentBlockEntity;
import com.cyledex.data_energistics.common.menu.storage.CompartmentMenu;
import com.cyledex.data_energistics.common.menu.storage.CompartmentSlotLabel;
import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolderMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The UI of the compartment menus: a Shared Backpack window titled with the block's name, the compartment's slots in
 * rows of nine (each slot drawing its compartment's label tile), then the player's inventory. Mounting it fills the
 * menu's slots: the compartment's first, then the 36 player slots.
 */
public final class CompartmentHostUi {
    private static final int COLUMNS = 9;

    private CompartmentHostUi() {
    }

    /**
     * The four entry points differ only in name; the window id and slot tiles follow the host's
     * type, not the entry point used.
     */
    public static ModularUI mountCompositeWarehouse(CompartmentMenu menu) {
        return mount(menu);
    }

    public static ModularUI mountMeInput(CompartmentMenu menu) {
        return mount(menu);
    }

    public static ModularUI mountMeOutput(CompartmentMenu menu) {
        return mount(menu);
    }

    public static ModularUI mountPatternBuffer(CompartmentMenu menu) {
        return mount(menu);
    }

    private static ModularUI mount(CompartmentMenu menu) {
        // The cast goes through Object so it compiles whatever CompartmentMenu declares; a menu
        // that is not an IModularUIHolderMenu at run time fails here with ClassCastException.
        IModularUIHolderMenu holder = (IModularUIHolderMenu) (Object) menu;
        // Mounting twice would add a second set of slots after the first, so a menu that already
        // has a UI or any slot is refused.
        if (holder.getModularUI() != null || !menu.slots.isEmpty()) {
            throw new IllegalStateException("Compartment UI is already mounted");
        }
        CompartmentBlockEntity host = menu.host();
        // Locale.ROOT keeps the lowercased id the same under every default locale.
        UIElement root = new UIElement().setId("compartment_" + host.type().name().toLowerCase(Locale.ROOT));
        Label title = new Label();
        title.setText(host.getDisplayName());
        SharedBackpackStyles.window(root, title);
        root.addChild(title);

        // One slot per container index, in index order, so the compartment's slots come before the
        // inventory's.
        ItemSlot[] slots = new ItemSlot[host.getContainerSize()];
        UIElement grid = new UIElement();
        for (int index = 0; index < slots.length; index++) {
            slots[index] = new ItemSlot(new LabelledSlot(host, index));
        }
        SharedBackpackStyles.grid(slots, COLUMNS);
        grid.addChildren(slots);
        root.addChild(grid);
        root.addChild(SharedBackpackStyles.createInventory());

        // The UI is stored on the menu only after it is fully built, so getModularUI stays null if
        // building throws.
        ModularUI ui = ModularUI.of(UI.of(root, List.of(DEStylesheets.SHARED_BACKPACK.get())), menu.getPlayer());
        holder.setModularUI(ui);
        return ui;
    }

    /** A compartment slot: takes what the compartment accepts, up to its stack limit, and draws its kind's label. */
    private static final class LabelledSlot extends Slot implements CompartmentSlotLabel {
        private final CompartmentBlockEntity host;

        LabelledSlot(CompartmentBlockEntity host, int slot) {
            super(host, slot, 0, 0);
            this.host = host;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Placement follows the host's own rule for this slot's container index.
            return host.canPlaceItem(getContainerSlot(), stack);
        }

        @Override
        public int slotTextureColumn() {
            // The tile column is the host type's ordinal, so reordering the type's constants
            // changes which label each compartment draws.
            return host.type().ordinal();
        }
    }
}
