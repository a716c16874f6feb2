/*
 * Builds the fixed pixel geometry of the research backpack screen: a 9-column, 4-row slot grid
 * plus a hotbar gap, surrounded by padding and set below a header. With a 27-pixel slot this gives
 * padding 9, gap 8, a 243x116 inventory at top 18, and a 261x143 panel.
 */
package com.cyledex.data_energistics.common.gui.research;

record ResearchBackpackLayout(
        int width,
        int height,
        int slotSize,
        int padding,
        int headerHeight,
        int inventoryTop,
        int inventoryWidth,
        int inventoryHeight,
        int hotbarGap) {
    static ResearchBackpackLayout fixed() {
        var slot = 27;
        var padding = slot / 3;
        var header = 12;
        // Gap above the hotbar, kept at 5/18 of the slot size.
        var hotbarGap = Math.round(slot * 5F / 18F);
        var inventoryWidth = slot * 9;
        var inventoryHeight = slot * 4 + hotbarGap;

        // Half the padding sits above the header, and 2 more pixels separate the header from the
        // slots.
        var inventoryTop = padding / 2 + header + 2;
        return new ResearchBackpackLayout(
                inventoryWidth + padding * 2,
                inventoryTop + inventoryHeight + padding,
                slot,
                padding,
                header,
                inventoryTop,
                inventoryWidth,
                inventoryHeight,
                hotbarGap);
    }
}
