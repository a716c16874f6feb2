/*
 * Handed to DataEnergisticsClientPlugin.register; its one accessor returns the adaptive pattern
 * provider toolbar registry.
 */
package com.cyledex.data_energistics.api.entrypoint.client;

import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarRegistry;

public interface DataEnergisticsClientRegistry {

    AdaptivePatternProviderToolbarRegistry adaptivePatternProviderToolbar();
}
