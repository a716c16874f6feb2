/*
 * Client screen for the research station menu that hands layout and drawing to an LDLib2 modular
 * UI already mounted on the menu. init copies the UI's size into the container's image dimensions,
 * runs the base init, then takes the UI's own position and focuses its root widget. The background
 * and label hooks draw nothing.
 */
package com.cyledex.data_energistics.client.screen.research;

import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;
import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolderMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class ResearchStationScreen extends AbstractContainerScreen<ResearchStationMenu> {

    public ResearchStationScreen(ResearchStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        ModularUI ui = mountedUi(menu);
        imageWidth = (int) ui.getWidth();
        imageHeight = (int) ui.getHeight();
        // The size must be set before super.init, which centres the screen from imageWidth and
        // imageHeight. The centred leftPos and topPos are then replaced by the UI's rounded
        // position.
        super.init();
        leftPos = Math.round(ui.getLeftPos());
        topPos = Math.round(ui.getTopPos());
        setFocused(ui.getWidget());
    }

    /// Drawing is left to the mounted LDLib2 UI.
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /**
     * Casts the menu to the LDLib2 holder and throws if no UI is mounted yet, so the screen never
     * opens without one.
     */
    private static ModularUI mountedUi(AbstractContainerMenu menu) {
        IModularUIHolderMenu holder = (IModularUIHolderMenu) menu;
        ModularUI ui = holder.getModularUI();
        if (ui != null) {
            return ui;
        }
        throw new IllegalStateException("Research station screen requires a mounted LDLib2 UI");
    }
}
