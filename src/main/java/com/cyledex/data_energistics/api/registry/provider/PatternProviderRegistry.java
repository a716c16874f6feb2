/*
 * Accepts pattern provider registrations and, separately, workstation-source registrations, each
 * through its own method.
 */
package com.cyledex.data_energistics.api.registry.provider;

import com.cyledex.data_energistics.api.registry.provider.definition.PatternProviderRegistration;
import com.cyledex.data_energistics.api.registry.provider.definition.PatternProviderWorkstationSourceRegistration;

public interface PatternProviderRegistry {
    void register(PatternProviderRegistration registration);

    void registerWorkstationSource(
            PatternProviderWorkstationSourceRegistration registration
    );
}
