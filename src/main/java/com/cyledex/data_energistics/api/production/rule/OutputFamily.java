package com.cyledex.data_energistics.api.production.rule;

/**
 * Groups that a production rule's output belongs to.
 */
public enum OutputFamily {
    LOOT,
    EXPERIENCE,
    BLOOD,
    EXTRA
}
