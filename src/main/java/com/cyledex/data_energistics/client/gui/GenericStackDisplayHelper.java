/*
 * A thin client-side front for FormattingUtils, so UI code formats amounts in one place.
 */
package com.cyledex.data_energistics.client.gui;

import com.cyledex.data_energistics.util.FormattingUtils;

/**
 * Amount text for stacks and counters shown in the mod's client UIs.
 */
public final class GenericStackDisplayHelper {
    private GenericStackDisplayHelper() {
    }

    /** The compact form, for example 1500 as "1.5K" (see FormattingUtils). */
    public static String formatCompactAmount(long amount) {
        // Passes the amount straight through; the output is whatever FormattingUtils produces.
        return FormattingUtils.format(amount);
    }
}
