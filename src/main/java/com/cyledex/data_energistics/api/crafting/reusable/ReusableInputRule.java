package com.cyledex.data_energistics.api.crafting.reusable;

import appeng.api.stacks.AEKey;

/**
 * A resolved rule: the input comes back after each craft, so it is held and reused instead of being consumed.
 */
public record ReusableInputRule(AEKey input) {
}
