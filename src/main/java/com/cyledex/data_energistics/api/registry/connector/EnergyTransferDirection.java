/*
 * Two energy flow directions; opposite() swaps INPUT and OUTPUT.
 */
package com.cyledex.data_energistics.api.registry.connector;

public enum EnergyTransferDirection {
    INPUT,
    OUTPUT;

    public EnergyTransferDirection opposite() {
        return this == INPUT ? OUTPUT : INPUT;
    }
}
