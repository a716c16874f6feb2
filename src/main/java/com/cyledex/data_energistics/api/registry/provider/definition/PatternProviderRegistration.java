package com.cyledex.data_energistics.api.registry.provider.definition;

/**
 * A pattern provider kind registered through {@code PatternProviderRegistry.register}.
 *
 * @param metadata what the provider is and which recipe categories and workstations it serves
 */
public record PatternProviderRegistration(PatternProviderMetadata metadata) {
}
