/*
 * Two-step adapter contract: inspect turns an inspection context into an inspection, and prepare
 * turns a workstation context into a preparation.
 */
package com.cyledex.data_energistics.api.registry.machine.upload;

public interface PatternUploadWorkstationAdapter {
    PatternUploadWorkstationInspection inspect(
            PatternUploadWorkstationInspectionContext context
    );

    PatternUploadWorkstationPreparation prepare(
            PatternUploadWorkstationContext context
    );
}
