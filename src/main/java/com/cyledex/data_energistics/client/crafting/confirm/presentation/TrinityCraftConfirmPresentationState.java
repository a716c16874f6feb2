/*
 * Exposes the selected cycle ordinal for an AE key, and lets callers move the related page by a
 * step.
 */
package com.cyledex.data_energistics.client.crafting.confirm.presentation;

import appeng.api.stacks.AEKey;

public interface TrinityCraftConfirmPresentationState {

    int data_energistics$selectedCycleOrdinal(AEKey key);

    boolean data_energistics$cycleRelatedPage(int step);
}
