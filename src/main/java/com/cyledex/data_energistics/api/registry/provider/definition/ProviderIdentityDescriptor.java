package com.cyledex.data_energistics.api.registry.provider.definition;

/**
 * What tells one kind of pattern provider from another in the provider metadata.
 */
public interface ProviderIdentityDescriptor {
}
