/*
 * Unchecked exception for energy transfer failures, optionally wrapping an underlying cause.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.energy;

public final class TowerEnergyTransferException extends RuntimeException {
    public TowerEnergyTransferException(String message) {
        super(message);
    }

    /**
     * Keeps the cause attached so its stack trace stays visible.
     */
    public TowerEnergyTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
