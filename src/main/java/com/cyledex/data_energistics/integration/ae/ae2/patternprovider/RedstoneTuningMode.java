package com.cyledex.data_energistics.integration.ae.ae2.patternprovider;

public enum RedstoneTuningMode {
    /**
     * Emit redstone on dispatch.
     */
    EMIT_ON_DISPATCH,

    /**
     * Pulse once to unlock.
     */
    PULSE_TO_UNLOCK_ONCE;

    /**
     * Toggles between the two modes; calling next twice returns the original.
     */
    public RedstoneTuningMode next() {
        return this == EMIT_ON_DISPATCH ? PULSE_TO_UNLOCK_ONCE : EMIT_ON_DISPATCH;
    }
}
