package com.cyledex.data_energistics.client.screen;

import appeng.client.gui.StackWithBounds;

import org.jspecify.annotations.Nullable;

/**
 * A screen that can name the AE2 stack under the mouse where AE2's own lookup does not, such as a custom key in a
 * processing pattern's input slot.
 */
public interface GenericStackLookupScreen {
    /** The stack under the point, in screen coordinates, and the box it is drawn in; null over no such stack. */
    @Nullable StackWithBounds dataEnergistics$getGenericStackUnderMouse(double x, double y);
}
