/*
 * Converts a borrowing ledger to and from NBT. encode walks the map in its iteration order and
 * writes one compound per key, and decode reads them back into a linked map that keeps the saved
 * order. Keys go through the AE generic key tag. Each balance goes through BigInteger's
 * two's-complement bytes, which round-trip exactly: for example, 300 becomes the two bytes 1 and
 * 44.
 */
package com.cyledex.data_energistics.common.crafting.trinity.execution.state.persistence;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.execution.state.TrinityBorrowingLedger;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Saves a borrowing ledger as a list of entries in ledger order: the key's generic tag and the
 * three balances as two's-complement byte arrays, so amounts of any size survive.
 */
public final class TrinityBorrowingLedgerNbtCodec {
    private static final String ENTRIES = "entries";
    private static final String KEY = "key";
    private static final String RESERVED = "reserved";
    private static final String COMMITTED = "committed";
    private static final String RELEASED = "released";

    private TrinityBorrowingLedgerNbtCodec() {
    }

    public static CompoundTag encode(Object2ObjectMap<AEKey, TrinityBorrowingLedger.Balances> entries,
            HolderLookup.Provider registries) {
        var list = new ListTag();
        for (var entry : entries.entrySet()) {
            var tag = new CompoundTag();
            tag.put(KEY, entry.getKey().toTagGeneric(registries));
            // Zero encodes as a single zero byte, never as an empty array.
            tag.putByteArray(RESERVED, entry.getValue().reserved().toByteArray());
            tag.putByteArray(COMMITTED, entry.getValue().committed().toByteArray());
            tag.putByteArray(RELEASED, entry.getValue().released().toByteArray());
            list.add(tag);
        }
        var root = new CompoundTag();
        root.put(ENTRIES, list);
        return root;
    }

    /**
     * Entries whose key can no longer be read (its type is gone) are dropped; a negative balance
     * fails in Balances.
     */
    public static Map<AEKey, TrinityBorrowingLedger.Balances> decode(CompoundTag tag, HolderLookup.Provider registries) {
        var entries = new Object2ObjectLinkedOpenHashMap<AEKey, TrinityBorrowingLedger.Balances>();
        // A missing entries list, or one of another element type, reads as empty and gives an
        // empty map.
        var list = tag.getList(ENTRIES, Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            var entry = list.getCompound(index);
            var key = AEKey.fromTagGeneric(registries, entry.getCompound(KEY));
            // When the key cannot be read, its balances are skipped along with it, so the loaded
            // ledger simply lacks that entry.
            if (key != null) {
                // If the saved data repeats a key, the later balances replace the earlier ones
                // while the key keeps its first position.
                entries.put(key, new TrinityBorrowingLedger.Balances(amount(entry, RESERVED), amount(entry, COMMITTED),
                        amount(entry, RELEASED)));
            }
        }
        return entries;
    }

    private static BigInteger amount(CompoundTag entry, String name) {
        var bytes = entry.getByteArray(name);
        // A missing field reads as an empty array and is taken as zero, since new BigInteger on an
        // empty array would throw.
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }
}
