/*
 * Tests `TrinityBorrowingLedger`, which keeps, per key, amounts in the reserved, committed and
 * released states. Only reserved amounts can be committed or released. The tests follow these
 * moves with amounts larger than a long, save the ledger to NBT and restore it in order, and check
 * that bad moves and bad saved data fail without leaving part of a change behind.
 */
package com.cyledex.data_energistics.common.crafting.trinity.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.execution.state.TrinityBorrowingLedger;
import com.cyledex.data_energistics.common.crafting.trinity.execution.state.TrinityBorrowingLedger.Balances;
import com.cyledex.data_energistics.common.crafting.trinity.execution.state.TrinityBorrowingLedger.State;

import java.math.BigInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TrinityBorrowingLedgerTest {
    private final AEKey book = AEItemKey.of(Items.BOOK);
    private final AEKey thread = AEItemKey.of(Items.STRING);

    @Test
    void reservationsMoveToCommittedAndReleasedAndSurviveSaveAndLoad() throws Exception {
        var ledger = TrinityBorrowingLedger.create();
        // Two reserves of `Long.MAX_VALUE` add up past the range of a long, so the ledger must sum
        // them as `BigInteger`.
        ledger.reserve(thread, Long.MAX_VALUE);
        ledger.reserve(thread, Long.MAX_VALUE);
        ledger.reserve(book, 10);
        // Book: reserving 10, committing 4 and releasing 3 leaves reserved 3, committed 4 and
        // released 3, which totals 10.
        ledger.commit(book, 4);
        ledger.release(book, 3);

        var huge = BigInteger.valueOf(Long.MAX_VALUE).shiftLeft(1);
        // `huge` is 2 × `Long.MAX_VALUE`, so committing one less leaves exactly 1 reserved, which
        // is checked after the restore.
        ledger.commit(thread, huge.subtract(BigInteger.ONE));
        assertEquals(new Balances(BigInteger.valueOf(3), BigInteger.valueOf(4), BigInteger.valueOf(3)), ledger.entries().get(book));
        assertEquals(BigInteger.TEN, ledger.entries().get(book).total());

        var saved = ledger.save(RegistryAccess.EMPTY);
        var bytes = new java.io.ByteArrayOutputStream();
        // Writes the tag to bytes and reads it back, so the restore works from real serialized
        // NBT.
        NbtIo.writeAnyTag(saved, new java.io.DataOutputStream(bytes));
        var read = (CompoundTag) NbtIo.readAnyTag(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        var restored = TrinityBorrowingLedger.restore(read, RegistryAccess.EMPTY);

        assertEquals(ledger.entries(), restored.entries());
        // Ledger order is kept: first reserved, first saved.
        assertEquals(java.util.List.of(thread, book), java.util.List.copyOf(restored.entries().keySet()));
        assertEquals(BigInteger.ONE, restored.amount(thread, State.RESERVED));
        // Releasing the last reserved unit brings the reserved amount to zero.
        restored.release(thread, 1);
        assertEquals(BigInteger.ZERO, restored.amount(thread, State.RESERVED));
    }

    @Test
    void transitionsCannotExceedReservationsOrTakeEmptyAmounts() {
        var ledger = TrinityBorrowingLedger.create();
        ledger.reserve(book, 2);
        // Committing 3 when only 2 are reserved breaks the balance rule and throws
        // `IllegalStateException`.
        assertThrows(IllegalStateException.class, () -> ledger.commit(book, 3));
        // Releasing from a key that was never reserved fails in the same way.
        assertThrows(IllegalStateException.class, () -> ledger.release(thread, 1));
        // Zero or negative amounts are argument errors, kept apart from balance errors.
        assertThrows(IllegalArgumentException.class, () -> ledger.commit(thread, 0));
        assertThrows(IllegalArgumentException.class, () -> ledger.reserve(book, -1));
        // A failed transition changes nothing, and reading an unknown key adds no entry.
        assertEquals(BigInteger.TWO, ledger.amount(book, State.RESERVED));
        assertEquals(BigInteger.ZERO, ledger.amount(thread, State.COMMITTED));
        assertEquals(1, ledger.entries().size());
    }

    @Test
    void negativeSavedBalanceIsRejectedAndAnUnreadableKeyDroppedOnLoad() {
        var ledger = TrinityBorrowingLedger.create();
        ledger.reserve(book, 5);
        ledger.reserve(thread, 2);
        var saved = ledger.save(RegistryAccess.EMPTY);
        // Entry 1 is the string, reserved second. Its key now names an item that is not
        // registered, so restore skips that entry and keeps the book.
        saved.getList("entries", 10).getCompound(1).getCompound("key").putString("#t", "data_energistics:gone");
        assertEquals(java.util.List.of(book), java.util.List.copyOf(
                TrinityBorrowingLedger.restore(saved, RegistryAccess.EMPTY).entries().keySet()));
        // Entry 0 is the book. A negative reserved balance makes the whole restore fail, rather
        // than dropping just that entry.
        saved.getList("entries", 10).getCompound(0).putByteArray("reserved", BigInteger.valueOf(-5).toByteArray());
        assertThrows(IllegalArgumentException.class, () -> TrinityBorrowingLedger.restore(saved, RegistryAccess.EMPTY));
    }
}
