/*
 * Tells which transfer roles a mode allows; BOTH answers true to supportsInput and to
 * supportsPull.
 */
package com.cyledex.data_energistics.api.registry.connector;

public enum ConnectorMode {
    INPUT,
    PULL,
    BOTH;

    public boolean supportsInput() {
        return this == INPUT || this == BOTH;
    }

    public boolean supportsPull() {
        return this == PULL || this == BOTH;
    }
}
