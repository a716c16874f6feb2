/*
 * Wraps an adapter's verdict on a workstation. A null variant means the adapter passes; otherwise
 * the variant carries a compatibility value.
 */
package com.cyledex.data_energistics.api.registry.machine.upload;

import org.jspecify.annotations.Nullable;

/**
 * An adapter's answer about a workstation: not its kind (no variant), or the variant it lists as and how well it
 * fits the pattern.
 */
public record PatternUploadWorkstationInspection(
        @Nullable PatternUploadWorkstationVariant variant,
        PatternUploadWorkstationCompatibility compatibility
) {
    /**
     * One shared pass answer: no variant, with UNKNOWN compatibility.
     */
    private static final PatternUploadWorkstationInspection PASS =
            new PatternUploadWorkstationInspection(null, PatternUploadWorkstationCompatibility.UNKNOWN);

    /**
     * Not this adapter's workstation; the next adapter is asked.
     */
    public static PatternUploadWorkstationInspection pass() {
        // Always the same instance.
        return PASS;
    }

    public static PatternUploadWorkstationInspection variant(
            PatternUploadWorkstationVariant variant,
            PatternUploadWorkstationCompatibility compatibility
    ) {
        // A new answer per call; the variant parameter is not marked nullable here.
        return new PatternUploadWorkstationInspection(variant, compatibility);
    }
}
