/*
 * Names the two connector policies, round-robin and priority, with no behaviour attached.
 */
package com.cyledex.data_energistics.api.registry.connector;

public enum ConnectorPolicy {
    ROUND_ROBIN,
    PRIORITY
}
