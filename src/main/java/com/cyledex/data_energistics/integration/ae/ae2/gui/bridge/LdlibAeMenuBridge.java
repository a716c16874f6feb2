package com.cyledex.data_energistics.integration.ae.ae2.gui.bridge;

import appeng.menu.AEBaseMenu;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.inventory.Slot;

/**
 * Shows an AE2 menu's slots in an LDLib2 UI.
 */
final class LdlibAeMenuBridge implements AeMenuBridge {
    private final AEBaseMenu menu;

    private LdlibAeMenuBridge(AEBaseMenu menu) {
        this.menu = menu;
    }

    static AeMenuBridge create(AEBaseMenu menu) {
        return new LdlibAeMenuBridge(menu);
    }

    @Override
    public AeItemSlot wrap(Slot slot) {
        return new AeItemSlot(slot);
    }

    /**
     * Adds to the UI's root a slot element for each of the menu's slots that no element of the UI shows yet, in the
     * menu's order.
     */
    @Override
    public void mount(ModularUI ui) {
        Set<Slot> shown = ui.itemSlots().stream().map(ItemSlot::getSlot).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        for (Slot slot : menu.slots) {
            if (!shown.contains(slot)) {
                ui.getUi().rootElement().addChild(wrap(slot));
            }
        }
    }
}
