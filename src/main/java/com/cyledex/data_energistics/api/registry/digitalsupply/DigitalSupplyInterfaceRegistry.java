/*
 * Accepts DigitalSupplyInterfaceRegistration objects one at a time through register.
 */
package com.cyledex.data_energistics.api.registry.digitalsupply;

public interface DigitalSupplyInterfaceRegistry {
    void register(DigitalSupplyInterfaceRegistration registration);
}
