/*
 * Wraps an adapter's pre-upload verdict as an outcome, with a reason only when rejected.
 */
package com.cyledex.data_energistics.api.registry.machine.upload;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * An adapter's answer before an upload: not its pattern, accepted, or rejected with the reason shown to the player.
 */
public record PatternUploadWorkstationPreparation(Outcome outcome, @Nullable Component reason) {
    /**
     * PASS defers to the next adapter, ACCEPTED allows the upload, REJECTED blocks it.
     */
    public enum Outcome {
        PASS,
        ACCEPTED,
        REJECTED
    }

    public static PatternUploadWorkstationPreparation pass() {
        // Reason stays null.
        return new PatternUploadWorkstationPreparation(Outcome.PASS, null);
    }

    public static PatternUploadWorkstationPreparation accepted() {
        return new PatternUploadWorkstationPreparation(Outcome.ACCEPTED, null);
    }

    public static PatternUploadWorkstationPreparation rejected(Component reason) {
        // The only factory that sets a reason.
        return new PatternUploadWorkstationPreparation(Outcome.REJECTED, reason);
    }
}
