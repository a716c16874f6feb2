/*
 * Container screen whose layout comes wholly from the menu's LowDragLib UI. It copies the UI's
 * size and position and leaves all drawing to it.
 */
package com.cyledex.data_energistics.client.screen.base;

import appeng.client.gui.style.ScreenStyle;

import com.cyledex.data_energistics.common.menu.storage.CompartmentMenu;
import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolderMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The screen of a compartment menu, in an AE2 screen style: its size and position come from the menu's mounted
 * modular UI, which draws the slots; the vanilla background and labels are not drawn.
 */
public class CompartmentScreen<M extends CompartmentMenu> extends AbstractContainerScreen<M> {
    private final ScreenStyle style;

    public CompartmentScreen(M menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        this.style = style;
    }

    public ScreenStyle getStyle() {
        return style;
    }

    @Override
    protected void init() {
        // The menu must implement IModularUIHolderMenu, or this cast fails. A menu with no mounted
        // UI stops initialization.
        ModularUI ui = ((IModularUIHolderMenu) this.menu).getModularUI();
        if (ui == null) {
            throw new IllegalStateException("Compartment screen requires a mounted UI");
        }
        // The size is set before super.init, because the base class centres leftPos and topPos
        // from these values.
        this.imageWidth = (int) ui.getWidth();
        this.imageHeight = (int) ui.getHeight();
        super.init();
        // The centred position is then replaced by the UI's own, rounded to whole pixels.
        this.leftPos = Math.round(ui.getLeftPos());
        this.topPos = Math.round(ui.getTopPos());
        this.setFocused(ui.getWidget());
    }

    /**
     * Left empty so no vanilla background or title labels draw under the UI.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }
}
