/*
 * Two transfer directions: from the network into the target, or back.
 */
package com.cyledex.data_energistics.api.registry.digitalsupply;

public enum DigitalSupplyTransferDirection {
    NETWORK_TO_TARGET,
    TARGET_TO_NETWORK
}
