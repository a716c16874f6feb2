/*
 * Extends AE2's crafting status entry to carry BigInteger amounts. Each of the four amounts is
 * kept as display text plus a long projection, and the base class receives the stored, active and
 * pending longs. Two sort keys summarise active plus pending work and stored plus resident
 * holdings. capture builds an entry from raw BigIntegers, and compareTo orders entries by those
 * keys, rebuilding keys from the long amounts when the other entry is a plain AE2 entry.
 */
package com.cyledex.data_energistics.common.crafting.trinity.status;

import appeng.api.stacks.AEKey;
import appeng.menu.me.crafting.CraftingStatusEntry;

import java.math.BigInteger;

import org.jspecify.annotations.Nullable;

public final class TrinityCraftingStatusEntry extends CraftingStatusEntry {
    private final TrinityStatusAmount stored;
    private final TrinityStatusAmount active;
    private final TrinityStatusAmount pending;
    private final TrinityStatusAmount resident;
    private final TrinityStatusSortKey workOrder;
    private final TrinityStatusSortKey storedOrder;

    /**
     * Resident is held only here, because the base constructor takes just the stored, active and
     * pending longs.
     */
    public TrinityCraftingStatusEntry(long serial, @Nullable AEKey key, TrinityStatusAmount stored,
            TrinityStatusAmount active, TrinityStatusAmount pending, TrinityStatusAmount resident,
            TrinityStatusSortKey workOrder, TrinityStatusSortKey storedOrder) {
        super(serial, key, stored.amount(), active.amount(), pending.amount());
        if (serial < 0L) {
            throw new IllegalArgumentException("A crafting status entry requires a non-negative serial");
        }
        this.stored = stored;
        this.active = active;
        this.pending = pending;
        this.resident = resident;
        this.workOrder = workOrder;
        this.storedOrder = storedOrder;
    }

    /**
     * When includeKey is false, the entry gets a null key, but key still sets the units used to
     * format the text. For example, active 5 and pending 3 give a work key built from 8.
     */
    public static TrinityCraftingStatusEntry capture(long serial, AEKey key, boolean includeKey, BigInteger stored,
            BigInteger active, BigInteger pending, BigInteger resident) {
        return new TrinityCraftingStatusEntry(serial, includeKey ? key : null,
                TrinityStatusAmount.of(key, stored), TrinityStatusAmount.of(key, active),
                TrinityStatusAmount.of(key, pending), TrinityStatusAmount.of(key, resident),
                TrinityStatusSortKey.of(active.add(pending)), TrinityStatusSortKey.of(stored.add(resident)));
    }

    public TrinityStatusSortKey workOrder() {
        return workOrder;
    }

    public TrinityStatusSortKey storedOrder() {
        return storedOrder;
    }

    public TrinityStatusAmount stored() {
        return stored;
    }

    public TrinityStatusAmount active() {
        return active;
    }

    public TrinityStatusAmount pending() {
        return pending;
    }

    public TrinityStatusAmount resident() {
        return resident;
    }

    @Override
    public boolean isDeleted() {
        // An entry the base class would delete stays listed while its resident projection is
        // non-zero.
        return super.isDeleted() && resident.amount() == 0L;
    }

    // Sorts descending: most active+pending work first, then most stored+resident.
    @Override
    public int compareTo(CraftingStatusEntry other) {
        // Calling otherWork.compareTo(workOrder) instead of the reverse is what makes larger
        // amounts sort first.
        var otherWork = other instanceof TrinityCraftingStatusEntry formatted ? formatted.workOrder
                : TrinityStatusSortKey.of(BigInteger.valueOf(other.getActiveAmount())
                        .add(BigInteger.valueOf(other.getPendingAmount())));
        var byWork = otherWork.compareTo(workOrder);
        if (byWork != 0) {
            return byWork;
        }
        // For a plain AE2 entry, the tie-breaker uses its stored amount alone, with no resident
        // part.
        var otherStored = other instanceof TrinityCraftingStatusEntry formatted ? formatted.storedOrder
                : TrinityStatusSortKey.of(BigInteger.valueOf(other.getStoredAmount()));
        return otherStored.compareTo(storedOrder);
    }
}
