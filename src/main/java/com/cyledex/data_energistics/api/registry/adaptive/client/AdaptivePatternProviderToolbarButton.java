package com.cyledex.data_energistics.api.registry.adaptive.client;

/**
 * A button that a registered factory builds for the adaptive pattern provider's toolbar.
 */
public interface AdaptivePatternProviderToolbarButton {
}
