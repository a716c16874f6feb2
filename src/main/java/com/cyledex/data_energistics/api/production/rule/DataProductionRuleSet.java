/*
 * Holds an unmodifiable list of rules and folds them into one DataProductionOutput. Every rule is
 * evaluated in list order against the same context, and its positive amount goes into an
 * accumulator under the rule's key.
 */
package com.cyledex.data_energistics.api.production.rule;

import com.cyledex.data_energistics.api.production.DataProductionOutput;

import java.util.List;

/**
 * The rules that apply to one production, evaluated together into one output.
 */
public record DataProductionRuleSet(List<DataProductionRule> rules) {
    /**
     * Shared by every empty() call; sharing one instance works because the canonical constructor
     * makes the list unmodifiable.
     */
    private static final DataProductionRuleSet EMPTY = new DataProductionRuleSet(List.of());

    public DataProductionRuleSet {
        // Detaches the record from the caller's list and makes it unmodifiable; a null list or
        // null rule throws NullPointerException here.
        rules = List.copyOf(rules);
    }

    public static DataProductionRuleSet empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return rules.isEmpty();
    }

    /**
     * Sums every rule's amount per key; a rule that evaluates to zero adds nothing.
     */
    public DataProductionOutput evaluate(DataProductionContext context) {
        DataProductionOutput.Accumulator output = DataProductionOutput.accumulator();
        for (DataProductionRule rule : rules) {
            long amount = rule.evaluate(context);
            // Negative amounts are dropped as well as zero.
            if (amount > 0L) {
                output.add(rule.key(), amount);
            }
        }
        return output.build();
    }
}
