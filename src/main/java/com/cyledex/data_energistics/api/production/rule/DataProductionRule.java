/*
 * Rule that pairs an output family and key with an amount derived from a production context by its
 * mode. The constructor rejects null fields and negative amounts.
 */
package com.cyledex.data_energistics.api.production.rule;

import appeng.api.stacks.AEKey;

public record DataProductionRule(OutputFamily family, AEKey key, OutputAmountMode amountMode, long amount) {
    public DataProductionRule {
        if (family == null || key == null || amountMode == null || amount < 0L) {
            throw new IllegalArgumentException("Production rule fields are required and amount cannot be negative");
        }
    }

    /**
     * FIXED returns the amount itself; every other mode multiplies a context value by it.
     */
    public long evaluate(DataProductionContext context) {
        return switch (amountMode) {
            case FIXED -> amount;
            case VANILLA_EXPERIENCE -> Math.multiplyExact(context.vanillaExperience(), amount);
            case CURRENT_HEALTH -> DataProductionContext.roundAmount(context.currentHealth() * amount);
            case EFFECTIVE_DAMAGE -> DataProductionContext.roundAmount(context.effectiveDamage() * amount);
        };
    }
}
