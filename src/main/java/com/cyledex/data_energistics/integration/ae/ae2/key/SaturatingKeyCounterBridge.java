/*
 * Declares begin and end hooks that implementors expose to bracket a saturating merge.
 */
package com.cyledex.data_energistics.integration.ae.ae2.key;

public interface SaturatingKeyCounterBridge {
    void dataEnergistics$beginSaturatingMerge();

    void dataEnergistics$endSaturatingMerge();
}
