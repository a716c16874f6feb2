/*
 * Lists the ways a processing-pattern slot can match its input and cycles through them. Each mode
 * is saved as a digit taken from its ordinal, so reordering the constants would change what saved
 * patterns mean.
 */
package com.cyledex.data_energistics.api.crafting.matching;

/**
 * How one slot of a processing pattern matches what it is offered. The ordinal is saved as one
 * digit per slot ('0' + ordinal), so EXACT, the default, stays first.
 */
public enum ProcessingMatchMode {
    /** Same item with the same components. */
    EXACT,
    /** Same item, whatever its components. */
    ID,
    /** Any item sharing a tag with the encoded one. */
    TAG;

    /** The mode after this one, EXACT again after the last. */
    public ProcessingMatchMode next() {
        var modes = values();
        // Wraps around with a modulo: from TAG (ordinal 2), (2 + 1) % 3 = 0 gives EXACT.
        return modes[(ordinal() + 1) % modes.length];
    }
}
