package com.cyledex.data_energistics.api.registry.adaptive;

/**
 * The configuration of one adaptive pattern provider, as a dispatch engine sees it while it dispatches.
 */
public interface AdaptivePatternProviderProfile {
}
