/*
 * Unchecked exception for bridge failures, with constructors for a message alone or a message plus
 * cause.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

public final class VirtualGridBridgeException extends RuntimeException {
    public VirtualGridBridgeException(String message) {
        super(message);
    }

    public VirtualGridBridgeException(String message, Throwable cause) {
        super(message, cause);
    }
}
