/*
 * Keeps, per network frequency, the resource amounts and energy that a terminal session has taken
 * out but not yet returned, so they survive saves and can be paid back later. extracted and energy
 * add to the per-frequency buckets, delivered subtracts resource amounts that reached their
 * destination, and refund pushes whatever remains into a connection's storage and energy service,
 * keeping anything the network refuses. Each successful change runs the changed callback so the
 * owner is marked dirty. save and load round-trip the buckets through a list of compound tags.
 */
package com.cyledex.data_energistics.common.terminal.player.persistence;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;

import it.unimi.dsi.fastutil.longs.Long2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2DoubleMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Durable ledger for terminal resources and energy pending return to a network. */
public final class TerminalReturnLedger {
    /**
     * delivered and refund drop a key once its amount reaches zero and drop the frequency once its
     * inner map is empty, and load never stores an empty map.
     */
    private final Long2ObjectMap<Object2LongMap<AEKey>> resources = new Long2ObjectLinkedOpenHashMap<>();
    /**
     * Missing frequencies read as 0.0, which refund and save rely on instead of checking
     * containsKey.
     */
    private final Long2DoubleMap energy = new Long2DoubleLinkedOpenHashMap();
    private final Runnable changed;

    /** Creates an empty ledger that calls {@code changed} after successful mutations. */
    public TerminalReturnLedger(Runnable changed) {
        this.changed = changed;
    }

    /** Returns the set of frequencies with pending item or energy returns. */
    public LongSet frequencies() {
        // Builds a fresh union in insertion order, resource frequencies first, so the caller can
        // change it without touching the ledger.
        var result = new LongLinkedOpenHashSet(resources.keySet());
        result.addAll(energy.keySet());
        return result;
    }

    /** Journals a positive amount extracted for a terminal session. */
    public void extracted(long frequency, AEKey key, long amount) {
        if (amount <= 0) throw new IllegalArgumentException("Return amount must be positive");
        // A new key is stored as is; an existing amount is summed with addExact, so Long.MAX_VALUE
        // plus 1 throws ArithmeticException instead of wrapping.
        resources.computeIfAbsent(frequency, unused -> new Object2LongLinkedOpenHashMap<>())
                .mergeLong(key, amount, Math::addExact);
        changed.run();
    }

    /** Removes a positive delivery from a journaled resource amount. */
    public void delivered(long frequency, AEKey key, long amount) {
        if (amount < 0) throw new IllegalArgumentException("Delivered amount must not be negative");
        // A zero delivery changes nothing and does not mark the owner dirty.
        if (amount == 0) return;
        if (!resources.containsKey(frequency)) {
            throw new IllegalStateException("Terminal delivery has no journaled frequency");
        }
        var pending = resources.get(frequency);
        // getLong reads 0 for an unjournaled key, so delivering any positive amount of it fails
        // here. With 10 journaled, delivering 4 leaves 6; delivering those 6 removes the key.
        if (pending.getLong(key) < amount) {
            throw new IllegalStateException("Delivery exceeds journaled terminal resources");
        }
        long remainder = pending.getLong(key) - amount;
        if (remainder == 0) pending.removeLong(key);
        else pending.put(key, remainder);
        if (pending.isEmpty()) resources.remove(frequency);
        changed.run();
    }

    /** Adds positive pending energy to a frequency. */
    public void energy(long frequency, double amount) {
        // Rejects NaN, both infinities, zero and negatives.
        if (!Double.isFinite(amount) || amount <= 0) {
            throw new IllegalArgumentException("Energy return must be positive");
        }
        double total = energy.get(frequency) + amount;
        // Catches sums that overflow to infinity, such as Double.MAX_VALUE added to itself, before
        // anything is stored.
        if (!Double.isFinite(total)) throw new IllegalArgumentException("Energy return overflow");
        energy.put(frequency, total);
        changed.run();
    }

    /** Returns possible pending amounts and energy, retaining entries the network does not accept. */
    public void refund(TerminalConnection connection) {
        long frequency = connection.frequency();
        if (resources.containsKey(frequency)) {
            var pending = resources.get(frequency);
            // Walks the entries with an explicit iterator so fully returned entries can be removed
            // during the loop.
            var entries = pending.object2LongEntrySet().iterator();
            while (entries.hasNext()) {
                var entry = entries.next();
                long accepted = connection.storage().insert(
                        entry.getKey(), entry.getLongValue(), Actionable.MODULATE, connection.source());
                TerminalNetworkStorage.checkAmount(accepted, entry.getLongValue());
                // With 64 pending, accepting 40 leaves 24 for a later refund, accepting 64 removes
                // the entry, and accepting 0 leaves the entry untouched without marking dirty.
                if (accepted == 0) continue;
                if (accepted == entry.getLongValue()) entries.remove();
                else entry.setValue(entry.getLongValue() - accepted);
                changed.run();
            }
            if (pending.isEmpty()) resources.remove(frequency);
        }
        double amount = energy.get(frequency);
        if (amount > 0) {
            double remainder = connection.grid().getEnergyService()
                    .injectPower(amount, Actionable.MODULATE);
            // injectPower reports the energy it could not take, so the result must lie between 0
            // and the offered amount; with 100 offered and 30 returned, 30 stays pending.
            if (!Double.isFinite(remainder) || remainder < 0 || remainder > amount) {
                throw new IllegalStateException("Invalid terminal energy return");
            }
            if (remainder == 0) energy.remove(frequency);
            else energy.put(frequency, remainder);
            // Marks dirty only when the network absorbed some energy.
            if (remainder != amount) changed.run();
        }
    }

    /** Serializes every frequency bucket that contains an item or positive energy amount. */
    public ListTag save(HolderLookup.Provider registries) {
        var result = new ListTag();
        for (long frequency : frequencies()) {
            var entry = new CompoundTag();
            entry.putLong("frequency", frequency);
            // Frequencies that hold only resources still get an energy field, written as 0.0.
            entry.putDouble("energy", energy.get(frequency));
            var stacks = new ListTag();
            if (resources.containsKey(frequency)) {
                var pending = resources.get(frequency);
                for (var resource : pending.object2LongEntrySet()) {
                    stacks.add(GenericStack.writeTag(registries, new GenericStack(
                            resource.getKey(), resource.getLongValue())));
                }
            }
            entry.put("resources", stacks);
            result.add(entry);
        }
        return result;
    }

    /** Replaces this ledger with entries parsed from {@code tags}. */
    public void load(ListTag tags, HolderLookup.Provider registries) {
        // Clears both maps first, so loading replaces the contents instead of merging with them.
        resources.clear();
        energy.clear();
        for (var value : tags) {
            var entry = (CompoundTag) value;
            long frequency = entry.getLong("frequency");
            double power = entry.getDouble("energy");
            // Non-positive energy, such as the 0.0 written for resource-only frequencies, creates
            // no energy entry.
            if (power > 0) energy.put(frequency, power);
            var pending = new Object2LongLinkedOpenHashMap<AEKey>();
            for (var resource : entry.getList("resources", Tag.TAG_COMPOUND)) {
                var stack = GenericStack.readTag(registries, (CompoundTag) resource);
                // Stacks that read back as null are skipped.
                if (stack != null) {
                    // Repeated keys under one frequency are summed, with the same overflow check
                    // as extracted.
                    pending.mergeLong(stack.what(), stack.amount(), Math::addExact);
                }
            }
            // If a frequency appears twice in the list, the later entry's resources and positive
            // energy replace the earlier ones.
            if (!pending.isEmpty()) resources.put(frequency, pending);
        }
    }
}
