/*
 * Checks CrystalScienceOutputBatch.canInsertAll against a one-slot GenericStackInv in storage mode
 * that already holds 40 books. A batch passes only if all of its stacks fit together, and the
 * check leaves the inventory's contents unchanged.
 */
package com.cyledex.data_energistics.integration.ae.ae2cs.production;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.externalstorage.GenericStackInv;

import java.util.List;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The entropy chamber's boosted batch goes out only when all of it fits at once. */
class CrystalScienceOutputBatchTest {
    @Test
    void aBatchFitsOnlyWholeAndTheInventoryIsLeftAlone() {
        var books = AEItemKey.of(Items.BOOK);
        // A single storage slot; once it holds books, any other item has nowhere to go.
        var output = new GenericStackInv(null, GenericStackInv.Mode.STORAGE, 1);
        output.setStack(0, new GenericStack(books, 40));

        assertTrue(CrystalScienceOutputBatch.canInsertAll(output, List.of(new GenericStack(books, 24)), IActionSource.empty()));
        // Either stack would fit alone (60 or 50), but together they need 40 + 20 + 10 = 70, so
        // the whole batch is refused.
        assertFalse(CrystalScienceOutputBatch.canInsertAll(output,
                List.of(new GenericStack(books, 20), new GenericStack(books, 10)), IActionSource.empty()), "70 books in a slot of 64");
        assertFalse(CrystalScienceOutputBatch.canInsertAll(output,
                List.of(new GenericStack(AEItemKey.of(Items.STRING), 1)), IActionSource.empty()), "the one slot holds books");
        // Even the passing check only tested the fit, so the slot still holds its 40 books.
        assertEquals(40, output.getStack(0).amount());
    }
}
