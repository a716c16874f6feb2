package com.cyledex.data_energistics.api.registry.adaptive;

/**
 * What a dispatch engine declares about itself when it registers with the adaptive pattern provider.
 */
public interface AdaptivePatternProviderDefinition {
}
