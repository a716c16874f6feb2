/*
 * Builds slot-style patches for AE2 pattern provider screens. The returned lambda edits a style's
 * slot map in place, placing the upgrade slot from the pattern grid's position.
 */
package com.cyledex.data_energistics.client.screen;

import appeng.client.gui.style.SlotPosition;
import appeng.menu.SlotSemantics;

import com.cyledex.data_energistics.Data_Energistics;

/**
 * Slot style patches for AE2-styled pattern provider screens.
 */
public final class AePatternProviderSlotStylePatch {
    /** A provider shows its patterns nine to a row, in slots of 18 pixels. */
    private static final int PATTERN_COLUMNS = 9;
    /**
     * One pattern row spans 9 × 18 = 162 pixels.
     */
    private static final int SLOT_SIZE = 18;

    private AePatternProviderSlotStylePatch() {
    }

    /**
     * Puts a provider's one upgrade slot in line with its patterns, just right of the first row. A style that places
     * no pattern slots is left as it is.
     *
     * @param styleId the style the patch is for, named when it cannot apply
     */
    public static ScreenSlotStylePatch inlineSingleUpgrade(String styleId) {
        return style -> {
            SlotPosition patterns = style.getSlots().get(SlotSemantics.ENCODED_PATTERN.id());
            // Needs both coordinates of the pattern grid. Without them the patch only logs and
            // returns.
            if (patterns == null || patterns.getLeft() == null || patterns.getTop() == null) {
                Data_Energistics.LOGGER.warn("Screen style {} places no pattern slots; its upgrade slot stays where it is", styleId);
                return;
            }
            SlotPosition upgrade = new SlotPosition();
            // A pattern grid at left 8 puts the upgrade slot at 170, level with the first row.
            upgrade.setLeft(patterns.getLeft() + PATTERN_COLUMNS * SLOT_SIZE);
            upgrade.setTop(patterns.getTop());
            // This replaces any upgrade position the style already had.
            style.getSlots().put(SlotSemantics.UPGRADE.id(), upgrade);
        };
    }
}
