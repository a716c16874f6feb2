/*
 * Accepts AeKeyTypeRegistration objects one at a time through register.
 */
package com.cyledex.data_energistics.api.registry.digitalsupply;

public interface AeKeyTypeRegistry {
    void register(AeKeyTypeRegistration registration);
}
