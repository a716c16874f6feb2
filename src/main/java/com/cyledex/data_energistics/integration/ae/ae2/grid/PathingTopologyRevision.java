/*
 * Declares a long revision counter for the pathing topology.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

public interface PathingTopologyRevision {

    long dataEnergistics$pathingTopologyRevision();
}
