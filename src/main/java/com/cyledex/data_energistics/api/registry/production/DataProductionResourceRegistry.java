/*
 * Accepts DataProductionResourceRegistration objects one at a time; being functional, it can be a
 * lambda.
 */
package com.cyledex.data_energistics.api.registry.production;

@FunctionalInterface
public interface DataProductionResourceRegistry {
    void register(DataProductionResourceRegistration registration);
}
