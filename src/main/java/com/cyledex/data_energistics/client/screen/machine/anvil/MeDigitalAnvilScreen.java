/*
 * Sizes and positions this container screen from the ModularUI mounted on its menu. It leaves all
 * drawing to that UI: the background and label renderers are overridden to draw nothing.
 */
package com.cyledex.data_energistics.client.screen.machine.anvil;

import com.cyledex.data_energistics.common.menu.machine.anvil.MeDigitalAnvilMenu;
import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolderMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class MeDigitalAnvilScreen extends AbstractContainerScreen<MeDigitalAnvilMenu> {
    public MeDigitalAnvilScreen(MeDigitalAnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        // The cast requires the menu to implement IModularUIHolderMenu, and a null UI stops init
        // with an exception rather than opening a screen with no size.
        final ModularUI ui = ((IModularUIHolderMenu) this.menu).getModularUI();
        if (ui == null) {
            throw new IllegalStateException("ME digital anvil screen requires a mounted UI");
        }
        // The image size must be set before super.init(), because the base class derives leftPos
        // and topPos from it; both are then overwritten with the UI's own rounded position.
        this.imageWidth = (int) ui.getWidth();
        this.imageHeight = (int) ui.getHeight();
        super.init();
        this.leftPos = Math.round(ui.getLeftPos());
        this.topPos = Math.round(ui.getTopPos());
        // Focus goes to the UI's root widget so that its widgets receive keyboard input.
        this.setFocused(ui.getWidget());
    }

    @Override
    protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
    }

    @Override
    protected void renderLabels(final GuiGraphics guiGraphics, final int mouseX, final int mouseY) {
    }
}
