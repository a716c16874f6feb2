/*
 * Enum with one constant per way of reading a requested amount.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning;

/**
 * How a requested amount is read: exactly that many, or at least that many when a cycle can only
 * produce in larger steps.
 */
public enum CraftingQuantityMode {
    EXACT,
    AT_LEAST
}
