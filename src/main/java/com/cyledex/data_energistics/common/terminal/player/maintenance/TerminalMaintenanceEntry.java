package com.cyledex.data_energistics.common.terminal.player.maintenance;

import appeng.api.stacks.AEKey;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Immutable view of one configured player-owned maintenance rule.
 *
 * @param id stable rule identity
 * @param resource resource to maintain, or {@code null} while the row is blank
 * @param lower lower threshold
 * @param upper upper threshold
 * @param batch batch size
 * @param enabled whether the rule is enabled
 */
public record TerminalMaintenanceEntry(
        UUID id,
        @Nullable AEKey resource,
        long lower,
        long upper,
        long batch,
        boolean enabled) {
    /**
     * Creates a validated maintenance entry.
     *
     * @param id stable rule identity
     * @param resource maintained resource, or {@code null}
     * @param lower non-negative lower threshold
     * @param upper non-negative upper threshold
     * @param batch positive batch size
     * @param enabled enabled flag
     */
    public TerminalMaintenanceEntry {
        // Every copy method goes through this check, so a negative threshold or a batch below 1
        // throws IllegalArgumentException. The constructor does not require lower to be at most
        // upper.
        if (lower < 0 || upper < 0 || batch <= 0) {
            throw new IllegalArgumentException("Invalid terminal maintenance amounts");
        }
    }

    /**
     * Replaces only the configured resource.
     *
     * @param value new resource, or {@code null}
     * @return an updated copy retaining every other property
     */
    public TerminalMaintenanceEntry resource(@Nullable AEKey value) {
        // Copies keep the same id, so a row stays identifiable across edits.
        return new TerminalMaintenanceEntry(this.id, value, this.lower, this.upper, this.batch, this.enabled);
    }

    /**
     * Replaces only the lower threshold.
     *
     * @param value new threshold
     * @return an updated copy retaining every other property
     */
    public TerminalMaintenanceEntry lower(long value) {
        return new TerminalMaintenanceEntry(this.id, this.resource, value, this.upper, this.batch, this.enabled);
    }

    /**
     * Replaces only the upper threshold.
     *
     * @param value new threshold
     * @return an updated copy retaining every other property
     */
    public TerminalMaintenanceEntry upper(long value) {
        return new TerminalMaintenanceEntry(this.id, this.resource, this.lower, value, this.batch, this.enabled);
    }

    /**
     * Replaces only the batch size.
     *
     * @param value new batch size
     * @return an updated copy retaining every other property
     */
    public TerminalMaintenanceEntry batch(long value) {
        // A batch of 0 or less is rejected by the constructor, not here.
        return new TerminalMaintenanceEntry(this.id, this.resource, this.lower, this.upper, value, this.enabled);
    }

    /**
     * Replaces only the enabled flag.
     *
     * @param value new enabled state
     * @return an updated copy retaining every other property
     */
    public TerminalMaintenanceEntry enabled(boolean value) {
        return new TerminalMaintenanceEntry(this.id, this.resource, this.lower, this.upper, this.batch, value);
    }
}
