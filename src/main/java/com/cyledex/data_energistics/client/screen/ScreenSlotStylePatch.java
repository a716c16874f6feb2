/*
 * A single in-place edit to a ScreenStyle's slot positions. AePatternProviderSlotStylePatch
 * returns one as a lambda.
 */
package com.cyledex.data_energistics.client.screen;

import appeng.client.gui.style.ScreenStyle;

/**
 * A change to where an AE2 screen style puts its slots, made to the style a screen was built with before it lays out.
 */
@FunctionalInterface
public interface ScreenSlotStylePatch {
    void apply(ScreenStyle style);
}
