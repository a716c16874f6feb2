/*
 * Draws a depot's tooltip image from the data component. The layout is one 18-pixel cell per slot,
 * a one-pixel frame on the selected cell, and each non-empty slot's key icon with its slot-format
 * amount.
 */
package com.cyledex.data_energistics.client.render.tooltip;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AmountFormat;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotTooltipComponent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

/**
 * Draws a depot's slots in one row of 18-pixel cells: each stored key with its short amount, the selected slot
 * framed (blue in bucket mode, white otherwise).
 */
public class DigitalStorageDepotClientTooltipComponent implements ClientTooltipComponent {
    private static final int CELL = 18;

    private final DigitalStorageDepotTooltipComponent data;

    public DigitalStorageDepotClientTooltipComponent(DigitalStorageDepotTooltipComponent data) {
        this.data = data;
    }

    @Override
    public int getHeight() {
        // Two pixels more than a cell, leaving room below the row.
        return CELL + 2;
    }

    @Override
    public int getWidth(Font font) {
        // No slots gives zero width.
        return data.slots().size() * CELL;
    }

    @Override
    public void renderImage(Font font, int x, int y, GuiGraphics guiGraphics) {
        int frame = data.bucketMode() ? 0xFF3F76E4 : 0xFFFFFFFF;
        // The frame is placed from the selected index alone; slot 2 starts at x + 36.
        int selectedX = x + data.selectedSlot() * CELL;
        // Top, bottom, left and right edges. The side strips skip the first and last row that the
        // top and bottom already cover.
        guiGraphics.fill(selectedX, y, selectedX + CELL, y + 1, frame);
        guiGraphics.fill(selectedX, y + CELL - 1, selectedX + CELL, y + CELL, frame);
        guiGraphics.fill(selectedX, y + 1, selectedX + 1, y + CELL - 1, frame);
        guiGraphics.fill(selectedX + CELL - 1, y + 1, selectedX + CELL, y + CELL - 1, frame);
        for (int slot = 0; slot < data.slots().size(); slot++) {
            GenericStack stack = data.slots().get(slot);
            // An empty slot still takes its cell, so later slots stay aligned with their index.
            if (stack == null) {
                continue;
            }
            int cellX = x + slot * CELL;
            AEKeyRendering.drawInGui(Minecraft.getInstance(), guiGraphics, cellX + 1, y + 1, stack.what());
            String amount = stack.what().formatAmount(stack.amount(), AmountFormat.SLOT);
            // The amount is right-aligned one pixel inside the cell. Text 10 wide in a cell at 100
            // starts at 107.
            guiGraphics.drawString(font, amount, cellX + CELL - 1 - font.width(amount), y + CELL - font.lineHeight + 1, 0xFFFFFFFF);
        }
    }
}
