/*
 * Lets code read and set a condenser menu's integer output mode.
 */
package com.cyledex.data_energistics.integration.ae.ae2.accessor.condenser;

public interface CondenserMenuAccessor {
    int dataEnergistics$getCondenserOutputMode();

    void dataEnergistics$setCondenserOutputMode(int mode);
}
