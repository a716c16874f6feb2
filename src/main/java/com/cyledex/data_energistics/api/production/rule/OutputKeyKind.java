package com.cyledex.data_energistics.api.production.rule;

/**
 * Kinds of key that a production output can use.
 */
public enum OutputKeyKind {
    ITEM,
    FLUID,
    RESOURCE
}
