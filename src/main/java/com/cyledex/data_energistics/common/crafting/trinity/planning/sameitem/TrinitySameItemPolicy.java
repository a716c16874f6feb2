/*
 * Picks between net-change and full-input planning for patterns that consume a key they also
 * produce.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.sameitem;

/**
 * How a pattern that takes the same key it makes is planned: by its net change only (a catalyst
 * is borrowed and returned), or by its full input, which must be on hand before it fires.
 */
public enum TrinitySameItemPolicy {
    NET,
    FULL_INPUT
}
