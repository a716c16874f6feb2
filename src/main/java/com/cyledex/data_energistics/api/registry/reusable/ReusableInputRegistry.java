/*
 * Callback that accepts reusable-input rule adapters, one per register call.
 */
package com.cyledex.data_energistics.api.registry.reusable;

import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRuleAdapter;

@FunctionalInterface
public interface ReusableInputRegistry {
    void register(ReusableInputRuleAdapter rule);
}
