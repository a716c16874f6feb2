/*
 * Checks the portable digital storage cells through AE2's StorageCells lookup, which finds a
 * handler for a cell stack and returns null for any other item. A cell inventory keeps its
 * contents on the stack: reopening the same stack sees earlier inserts, and when a save callback
 * is given, writes reach the stack only on persist(). Capacity is counted in bytes, with a fixed
 * 8-byte cost for each stored type and the rest filled at the key type's amount per byte.
 */
package com.cyledex.data_energistics.common.item.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.client.StorageCellModels;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEStorageCells;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The portable digital storage cells of the started client, opened through AE2's cell handlers. */
class PortableDigitalStorageCellTest {
    static final IActionSource SOURCE = IActionSource.empty();

    @BeforeAll
    static void start() throws Exception {
        // Started on the client side so the drive models checked in the first test can be looked
        // up.
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    void aCellKeepsTheModsKeysOnItsStackAndHasADriveModel() {
        ItemStack stack = DEItems.PORTABLE_DIGITAL_STORAGE_CELL_4K.toStack();
        // With a null save callback, writes reach the stack at once, which is why the reopened
        // inventory below sees the 500 units.
        var cell = StorageCells.getCellInventory(stack, null);
        assertNotNull(cell);
        assertEquals(CellState.EMPTY, cell.getStatus());
        assertEquals(500, cell.insert(DataKey.of(), 500, Actionable.MODULATE, SOURCE));
        // An item key such as the book is not taken by this cell: 0 of the 5 are stored, and the
        // status still changes only because of the data inserted above.
        assertEquals(0, cell.insert(AEItemKey.of(Items.BOOK), 5, Actionable.MODULATE, SOURCE));
        assertEquals(CellState.NOT_EMPTY, cell.getStatus());

        var reopened = StorageCells.getCellInventory(stack, null);
        var stacks = new KeyCounter();
        reopened.getAvailableStacks(stacks);
        assertEquals(500, stacks.get(DataKey.of()));
        assertEquals(1, stacks.size());
        // Taking 200 leaves 300, so a simulated request for 1,000 returns only the 300 present and
        // changes nothing.
        assertEquals(200, reopened.extract(DataKey.of(), 200, Actionable.MODULATE, SOURCE));
        assertEquals(300, StorageCells.getCellInventory(stack, null).extract(DataKey.of(), 1000, Actionable.SIMULATE, SOURCE));

        for (var tier : DEStorageCells.PORTABLE_DIGITAL_STORAGE_CELLS) {
            assertNotNull(StorageCellModels.model(tier.get()));
        }
        // A plain book has no cell handler, so the lookup gives null.
        assertNull(StorageCells.getCellInventory(new ItemStack(Items.BOOK), null));
    }

    @Test
    void bytesBoundWhatACellTakesAndEachTypeCostsItsShare() {
        // The 1K cell holds 1,024 bytes; every check below is counted in those bytes.
        ItemStack stack = DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1K.toStack();
        var cell = StorageCells.getCellInventory(stack, null);
        long dataPerByte = DataKey.of().getType().getAmountPerByte();
        long echoPerByte = EchoKey.of().getType().getAmountPerByte();
        // 1024 bytes, 8 of them for the type.
        assertEquals((1024 - 8) * dataPerByte, cell.insert(DataKey.of(), Long.MAX_VALUE, Actionable.SIMULATE, SOURCE));
        // One unit of data starts a byte of its own without filling it.
        cell.insert(DataKey.of(), 1, Actionable.MODULATE, SOURCE);
        // The first byte's remaining room is still free; a second type pays its 8 bytes.
        assertEquals((1024 - 8 - 1 - 8) * echoPerByte, cell.insert(EchoKey.of(), Long.MAX_VALUE, Actionable.SIMULATE, SOURCE));
        // Data then fills the rest: its 1,024 − 8 − 1 = 1,015 unused bytes at dataPerByte each,
        // plus the dataPerByte − 1 still free in the byte the first unit started.
        assertEquals((1024 - 8 - 1) * dataPerByte + dataPerByte - 1, cell.insert(DataKey.of(), Long.MAX_VALUE, Actionable.MODULATE, SOURCE));
        assertEquals(CellState.FULL, cell.getStatus());
        // Once full, even one unit of echo is refused, because a new type would need its own 8
        // bytes.
        assertEquals(0, cell.insert(EchoKey.of(), 1, Actionable.MODULATE, SOURCE));
    }

    @Test
    void aCellInAHolderIsWrittenWhenTheHolderPersistsIt() {
        ItemStack stack = DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1M.toStack();
        var saves = new AtomicInteger();
        // The callback only counts how often the cell asks its holder to save.
        var cell = StorageCells.getCellInventory(stack, saves::incrementAndGet);
        cell.insert(EchoKey.of(), 42, Actionable.MODULATE, SOURCE);
        assertEquals(1, saves.get());
        // Until persist runs, the stack still holds nothing, so a fresh inventory over it finds 0
        // of the 42.
        assertEquals(0, StorageCells.getCellInventory(stack, null).extract(EchoKey.of(), 42, Actionable.SIMULATE, SOURCE));
        cell.persist();
        assertEquals(42, StorageCells.getCellInventory(stack, null).extract(EchoKey.of(), 42, Actionable.SIMULATE, SOURCE));
        // Idle drain rises with tier: the 1M cell drains more than an empty 1K cell.
        assertTrue(cell.getIdleDrain() > StorageCells.getCellInventory(DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1K.toStack(), null).getIdleDrain());
    }
}
