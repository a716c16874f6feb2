package com.cyledex.data_energistics.api.registry.provider.definition;

import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationAdapter;

/**
 * A source of workstations for pattern upload, registered through
 * {@code PatternProviderRegistry.registerWorkstationSource}.
 *
 * @param adapter inspects and prepares the workstations of this source
 */
public record PatternProviderWorkstationSourceRegistration(PatternUploadWorkstationAdapter adapter) {
}
