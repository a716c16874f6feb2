/*
 * One research input: an AE key and an amount. A null key, a key for AE2's missing-content item,
 * or an amount of zero or less fails construction.
 */
package com.cyledex.data_energistics.api.research;

import appeng.api.stacks.AEKey;
import appeng.core.definitions.AEItems;

import java.util.Objects;

public record ResearchInput(AEKey key, long amount) {
    public ResearchInput {
        Objects.requireNonNull(key, "key");
        if (AEItems.MISSING_CONTENT.is(key)) throw new IllegalArgumentException("Research input contains an unknown or malformed AE key");
        if (amount <= 0L) throw new IllegalArgumentException("Research input amount must be positive");
    }
}
