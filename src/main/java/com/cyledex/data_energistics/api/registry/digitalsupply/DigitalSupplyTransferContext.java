package com.cyledex.data_energistics.api.registry.digitalsupply;

import appeng.api.stacks.AEKey;

/**
 * Moves resources between an adapter and the interface's AE network.
 */
public interface DigitalSupplyTransferContext {
    /**
     * How much the network would give of the key, without taking it.
     */
    long simulateNetworkExtract(AEKey key, long amount);

    /**
     * Extracts from the network for real and returns how much it gave.
     */
    long commitNetworkExtract(AEKey key, long amount);

    /**
     * Inserts into the network for real and returns how much it took.
     */
    long commitNetworkInsert(AEKey key, long amount);
}
