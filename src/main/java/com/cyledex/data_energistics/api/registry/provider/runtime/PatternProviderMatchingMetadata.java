package com.cyledex.data_energistics.api.registry.provider.runtime;

/**
 * What a pattern provider knows about matching the inputs of one recipe, answered by a
 * {@link PatternProviderMatchingMetadataSource}.
 */
public interface PatternProviderMatchingMetadata {
}
