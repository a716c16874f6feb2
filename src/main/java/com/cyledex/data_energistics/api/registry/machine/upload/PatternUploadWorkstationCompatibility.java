/*
 * Three possible answers to whether a workstation suits a pattern.
 */
package com.cyledex.data_energistics.api.registry.machine.upload;

/**
 * Whether a workstation can run the pattern being uploaded; UNKNOWN when there was nothing to check it against.
 */
public enum PatternUploadWorkstationCompatibility {
    COMPATIBLE,
    INCOMPATIBLE,
    UNKNOWN
}
