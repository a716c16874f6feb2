/*
 * Carries the three inputs a production rule reads and gives rules one shared rounding step for
 * the amounts they scale.
 */
package com.cyledex.data_energistics.api.production.rule;

/**
 * What a data-production rule is evaluated against: the killed mob's vanilla experience, its health and the damage
 * that was dealt.
 */
public record DataProductionContext(long vanillaExperience, double currentHealth, double effectiveDamage) {
    /**
     * Rounds a scaled amount to the nearest whole unit, halves up.
     */
    public static long roundAmount(double amount) {
        // Math.round rounds ties toward positive infinity, so 2.5 gives 3 but -2.5 gives -2; NaN
        // gives 0 and out-of-range values clamp to the long limits.
        return Math.round(amount);
    }
}
