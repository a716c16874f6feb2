/*
 * Records one binding between a compartment host and a named structure, optionally tied to a
 * vertical multiblock controller and a non-negative epoch. The factories create it ACTIVE, and
 * releasing() moves the same instance to RELEASING. While releasing, it can hold a single queued
 * replacement: a repeat with the same identity is accepted, and a different one throws. Two
 * begin/finish flag pairs stop a release attempt, or a release completion, from starting again
 * before the first one finishes. Every matching method compares hosts and controllers by reference
 * and structure names by equals.
 */
package com.cyledex.data_energistics.common.blockentity.trinity;

import com.cyledex.data_energistics.common.compartment.CompartmentBindingHandle;
import com.cyledex.data_energistics.common.compartment.CompartmentHost;
import com.cyledex.data_energistics.common.multiblock.vertical.VerticalMultiBlockController;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.Nullable;

/**
 * Lifecycle state for one Trinity information exchange depot binding.
 *
 * <p>Tracks the binding phase, release progress and any replacement binding queued while
 * this one is being released.</p>
 */
@ApiStatus.Internal
final class TrinityInformationExchangeDepotBindingState implements CompartmentBindingHandle {
    /**
     * Marks a binding with no vertical controller. The constructor allows -1 only when the
     * controller is null and rejects negative epochs when a controller is set, so -1 can never be
     * mistaken for a real epoch.
     */
    private static final long NO_VERTICAL_BINDING_EPOCH = -1L;

    private final CompartmentHost host;
    private final String structureName;
    /**
     * Mutable because releasing() changes it in place; this class has no way to return a binding
     * to ACTIVE.
     */
    private Phase phase;
    private final @Nullable VerticalMultiBlockController verticalController;
    private final long verticalBindingEpoch;
    /**
     * Set by beginReleaseAttempt and cleared by finishReleaseAttempt; a second begin without a
     * finish between them throws.
     */
    private boolean releaseInProgress;
    /**
     * Once markReleaseCompleted sets it, nothing in this class clears it.
     */
    private boolean releaseCompleted;
    private boolean releaseCompletionInProgress;
    /**
     * Filled by the first queueReplacement call. Later calls with the same identity leave this
     * first instance in place.
     */
    private @Nullable TrinityInformationExchangeDepotBindingState pendingReplacement;

    private TrinityInformationExchangeDepotBindingState(
            CompartmentHost host,
            String structureName,
            Phase phase,
            @Nullable VerticalMultiBlockController verticalController,
            long verticalBindingEpoch
    ) {
        if (host == null) {
            throw new IllegalArgumentException("Trinity information exchange depot binding host must not be null");
        }
        if (structureName == null || structureName.isBlank()) {
            throw new IllegalArgumentException(
                    "Trinity information exchange depot binding structure name must not be blank"
            );
        }
        // A binding without a controller may only carry the sentinel epoch, so no callback epoch
        // can exist without a controller.
        if (verticalController == null && verticalBindingEpoch != NO_VERTICAL_BINDING_EPOCH) {
            throw new IllegalArgumentException(
                    "Non-vertical Trinity information exchange depot binding cannot carry a callback epoch"
            );
        }
        if (verticalController != null && verticalBindingEpoch < 0) {
            throw new IllegalArgumentException(
                    "Vertical Trinity information exchange depot binding epoch must not be negative"
            );
        }
        this.host = host;
        this.structureName = structureName;
        this.phase = phase;
        this.verticalController = verticalController;
        this.verticalBindingEpoch = verticalBindingEpoch;
    }

    static TrinityInformationExchangeDepotBindingState active(
            String structureName,
            CompartmentHost host
    ) {
        return new TrinityInformationExchangeDepotBindingState(
                host,
                structureName,
                Phase.ACTIVE,
                null,
                NO_VERTICAL_BINDING_EPOCH
        );
    }

    static TrinityInformationExchangeDepotBindingState active(
            String structureName,
            CompartmentHost host,
            VerticalMultiBlockController verticalController,
            long verticalBindingEpoch
    ) {
        return new TrinityInformationExchangeDepotBindingState(
                host,
                structureName,
                Phase.ACTIVE,
                verticalController,
                verticalBindingEpoch
        );
    }

    /**
     * Changes this instance and returns it rather than a copy, so every holder of the reference
     * sees RELEASING. Calling it again has no further effect.
     */
    TrinityInformationExchangeDepotBindingState releasing() {
        this.phase = Phase.RELEASING;
        return this;
    }

    boolean matches(CompartmentHost host, String structureName) {
        return this.host == host && this.structureName.equals(structureName);
    }

    boolean matchesRequestedBinding(
            CompartmentHost host,
            String structureName,
            @Nullable VerticalMultiBlockController verticalController,
            long verticalBindingEpoch
    ) {
        // Because && binds tighter than ||, a request with a null controller matches on host and
        // name alone. For example, a request with no controller matches a stored binding with
        // controller X and epoch 3.
        return matches(host, structureName)
                && (verticalController == null
                || this.verticalController == verticalController
                && this.verticalBindingEpoch == verticalBindingEpoch);
    }

    boolean matchesVerticalRemoval(
            VerticalMultiBlockController controller,
            String structureName,
            long bindingEpoch
    ) {
        // The host must be the controller object itself as well as the stored controller. A
        // binding whose host is some other object never matches, even when its controller and
        // epoch agree.
        return host == controller
                && verticalController == controller
                && this.structureName.equals(structureName)
                && verticalBindingEpoch == bindingEpoch;
    }

    void queueReplacement(TrinityInformationExchangeDepotBindingState replacement) {
        if (!isReleasing()) {
            throw new IllegalStateException(
                    "Only a releasing Trinity information exchange depot binding can queue a replacement"
            );
        }
        if (pendingReplacement == null) {
            pendingReplacement = replacement;
            return;
        }
        // Identity covers host, name, controller and epoch but not phase or flags. Re-queuing an
        // equivalent replacement is therefore a silent no-op.
        if (!pendingReplacement.sameIdentity(replacement)) {
            throw new IllegalStateException("Trinity information exchange depot binding received conflicting replacements");
        }
    }

    @Nullable TrinityInformationExchangeDepotBindingState pendingReplacement() {
        return pendingReplacement;
    }

    boolean requiresBindingRetry(CompartmentHost host, String structureName) {
        // True only while releasing with nothing queued for the same host and structure.
        return isReleasing() && pendingReplacement == null && matches(host, structureName);
    }

    void beginReleaseAttempt() {
        if (releaseInProgress) {
            throw new IllegalStateException(
                    "Trinity information exchange depot binding release is already in progress"
            );
        }
        releaseInProgress = true;
    }

    void finishReleaseAttempt() {
        releaseInProgress = false;
    }

    /**
     * Throws if called on an ACTIVE binding, so completion can only follow releasing().
     */
    void markReleaseCompleted() {
        if (!isReleasing()) {
            throw new IllegalStateException(
                    "Only a releasing Trinity information exchange depot binding can complete release"
            );
        }
        releaseCompleted = true;
    }

    /**
     * Guards completion against reentry in the same way beginReleaseAttempt guards an attempt.
     */
    void beginReleaseCompletion() {
        if (releaseCompletionInProgress) {
            throw new IllegalStateException(
                    "Trinity information exchange depot binding release completion is already in progress"
            );
        }
        releaseCompletionInProgress = true;
    }

    void finishReleaseCompletion() {
        releaseCompletionInProgress = false;
    }

    CompartmentHost host() {
        return host;
    }

    String structureName() {
        return structureName;
    }

    Phase phase() {
        return phase;
    }

    boolean isActive() {
        return phase == Phase.ACTIVE;
    }

    boolean isReleasing() {
        return phase == Phase.RELEASING;
    }

    boolean isReleaseInProgress() {
        return releaseInProgress;
    }

    boolean isReleaseCompleted() {
        return releaseCompleted;
    }

    boolean isReleaseCompletionInProgress() {
        return releaseCompletionInProgress;
    }

    private boolean sameIdentity(TrinityInformationExchangeDepotBindingState other) {
        return host == other.host
                && structureName.equals(other.structureName)
                && verticalController == other.verticalController
                && verticalBindingEpoch == other.verticalBindingEpoch;
    }

    /** Lifecycle phase of a binding. */
    enum Phase {
        ACTIVE,
        RELEASING
    }
}
