/*
 * Keeps borrow balances for each key in three BigInteger buckets: reserve adds to the reserved
 * amount, while commit and release move part of it into the committed or released bucket. A
 * transfer must be positive and no larger than the key's current reservation, or it throws before
 * anything changes. Readers and save only see immutable Balances snapshots, and restore rebuilds
 * the mutable state from what the NBT codec decodes.
 */
package com.cyledex.data_energistics.common.crafting.trinity.execution.state;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.execution.state.persistence.TrinityBorrowingLedgerNbtCodec;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** CPU-owned borrow accounting per key, tracking reserved, committed and released amounts. */
public final class TrinityBorrowingLedger {
    public static TrinityBorrowingLedger create() {
        return new TrinityBorrowingLedger();
    }

    /**
     * The linked map keeps snapshot and save order equal to insertion order. A key's entry is
     * created by its first reserve and is never removed, even when every bucket returns to zero.
     */
    private final Object2ObjectLinkedOpenHashMap<AEKey, MutableBalances> entries = new Object2ObjectLinkedOpenHashMap<>();

    public TrinityBorrowingLedger() {
    }

    /**
     * Used by restore: the values of each decoded record become that key's starting buckets.
     */
    TrinityBorrowingLedger(Object2ObjectMap<AEKey, Balances> entries) {
        entries.forEach((key, balances) -> this.entries.put(key, new MutableBalances(balances)));
    }

    public static TrinityBorrowingLedger restore(CompoundTag tag, HolderLookup.Provider registries) {
        return new TrinityBorrowingLedger(new Object2ObjectLinkedOpenHashMap<>(TrinityBorrowingLedgerNbtCodec.decode(tag, registries)));
    }

    public void reserve(AEKey key, long amount) {
        requireTransfer(key, amount);
        // The amount is validated before the entry is created, so a rejected reserve leaves no
        // empty entry behind.
        MutableBalances balances = entries.computeIfAbsent(key, ignored -> new MutableBalances());
        // BigInteger cannot overflow: two reserves of Long.MAX_VALUE leave reserved at 2^64 - 2.
        balances.reserved = balances.reserved.add(java.math.BigInteger.valueOf(amount));
    }

    public void commit(AEKey key, long amount) {
        commit(key, java.math.BigInteger.valueOf(amount));
    }

    /**
     * Example: with reserved 10, committing 4 leaves reserved 6 and committed 4, and a later
     * commit of 7 throws IllegalStateException.
     */
    public void commit(AEKey key, java.math.BigInteger amount) {
        MutableBalances balances = requireReserved(key, amount);
        balances.reserved = balances.reserved.subtract(amount);
        balances.committed = balances.committed.add(amount);
    }

    /**
     * Example: with reserved 6, releasing 6 leaves reserved 0 and released 6, and the entry stays
     * in the map.
     */
    public void release(AEKey key, long amount) {
        MutableBalances balances = requireReserved(key, amount);
        java.math.BigInteger transferred = java.math.BigInteger.valueOf(amount);
        balances.reserved = balances.reserved.subtract(transferred);
        balances.released = balances.released.add(transferred);
    }

    /**
     * An unknown key reads as zero for every state instead of null.
     */
    public java.math.BigInteger amount(AEKey key, State state) {
        MutableBalances balances = entries.get(key);
        if (balances == null) {
            return java.math.BigInteger.ZERO;
        }
        return switch (state) {
            case RESERVED -> balances.reserved;
            case COMMITTED -> balances.committed;
            case RELEASED -> balances.released;
        };
    }

    /**
     * The snapshot is copied into an immutable map, so later transfers do not change a map that
     * was already returned.
     */
    public Object2ObjectMap<AEKey, Balances> entries() {
        Object2ObjectLinkedOpenHashMap<AEKey, Balances> snapshot = new Object2ObjectLinkedOpenHashMap<>();
        entries.forEach((key, balances) -> snapshot.put(key, balances.snapshot()));
        return FastUtilCollections.immutableMap(snapshot);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        return TrinityBorrowingLedgerNbtCodec.encode(entries(), registries);
    }

    public enum State {
        RESERVED,
        COMMITTED,
        RELEASED
    }

    /**
     * A null component fails with NullPointerException on signum, not with the
     * IllegalArgumentException.
     */
    public record Balances(java.math.BigInteger reserved, java.math.BigInteger committed, java.math.BigInteger released) {
        public Balances {
            if (reserved.signum() < 0 || committed.signum() < 0 || released.signum() < 0) {
                throw new IllegalArgumentException("Trinity borrowing balances cannot be negative");
            }
        }

        /**
         * Commit and release only move value between buckets, so only reserve raises the total:
         * reserve 10, commit 4, release 3 still totals 10.
         */
        public java.math.BigInteger total() {
            return reserved.add(committed).add(released);
        }
    }

    private static void requireTransfer(AEKey key, long amount) {
        if (key == null || amount <= 0) {
            throw new IllegalArgumentException("A Trinity borrowing transition requires a key and positive amount");
        }
    }

    private MutableBalances requireReserved(AEKey key, long amount) {
        return requireReserved(key, java.math.BigInteger.valueOf(amount));
    }

    /**
     * Bad arguments raise IllegalArgumentException. A missing key or too small a reservation
     * raises IllegalStateException, which lets callers tell the two failures apart.
     */
    private MutableBalances requireReserved(AEKey key, java.math.BigInteger amount) {
        if (key == null || amount == null || amount.signum() <= 0) {
            throw new IllegalArgumentException("A Trinity borrowing transition requires a key and positive amount");
        }
        MutableBalances balances = entries.get(key);
        if (balances == null || balances.reserved.compareTo(amount) < 0) {
            throw new IllegalStateException("A Trinity borrowing transition cannot exceed CPU-owned reservations");
        }
        return balances;
    }

    /**
     * Each field is reassigned to a new BigInteger on every transfer, because BigInteger values
     * are immutable.
     */
    private static final class MutableBalances {
        private java.math.BigInteger reserved = java.math.BigInteger.ZERO;
        private java.math.BigInteger committed = java.math.BigInteger.ZERO;
        private java.math.BigInteger released = java.math.BigInteger.ZERO;

        private MutableBalances() {
        }

        private MutableBalances(Balances balances) {
            this.reserved = balances.reserved();
            this.committed = balances.committed();
            this.released = balances.released();
        }

        private Balances snapshot() {
            return new Balances(reserved, committed, released);
        }
    }
}
