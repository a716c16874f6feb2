package com.cyledex.data_energistics.api.production.rule;

/**
 * Ways a rule's amount is derived from the context.
 */
public enum OutputAmountMode {
    FIXED,
    VANILLA_EXPERIENCE,
    CURRENT_HEALTH,
    EFFECTIVE_DAMAGE
}
