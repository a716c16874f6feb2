/*
 * An enum with two checks that FeEndpoint consults before simulated transfers.
 */
package com.cyledex.data_energistics.common.blockentity.tower.energy;

/**
 * Which way energy may move through a bound endpoint, seen from the tower: taken from it, given to it, or both.
 */
public enum TowerEnergyDirection {
    EXTRACT,
    INSERT,
    BOTH;

    public boolean allowsExtraction() {
        // Only INSERT forbids extraction and only EXTRACT forbids insertion; BOTH allows both.
        return this != INSERT;
    }

    public boolean allowsInsertion() {
        return this != EXTRACT;
    }
}
