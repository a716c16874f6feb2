package com.cyledex.data_energistics.api.registry.digitalsupply;

import appeng.api.stacks.AEKey;

/**
 * Moves resources between an adapter and the interface's AE network.
 */
public interface DigitalSupplyTransferContext {
    /**
     * Inserts into the network for real and returns how much it took.
     */
    long commitNetworkInsert(AEKey key, long amount);
}
