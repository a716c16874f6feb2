/*
 * Receives dispatch engine registrations for the adaptive pattern provider.
 */
package com.cyledex.data_energistics.api.registry.adaptive;

/**
 * Takes the dispatch engines of the adaptive pattern provider, one registration per call.
 */
public interface AdaptivePatternProviderRegistry {
    /**
     * Called once for each registration.
     */
    void register(AdaptivePatternProviderRegistration registration);
}
