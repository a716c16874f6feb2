/*
 * Connects the portable digital storage cell items to AE2. One shared handler accepts any stack
 * whose item is a PortableDigitalStorageCellItem and wraps it in a DigitalStorageCellInventory
 * tied to the given save provider. A client loop gives every tier in the list the same drive
 * model.
 */
package com.cyledex.data_energistics.common.data;

import appeng.api.client.StorageCellModels;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.item.cell.DigitalStorageCellInventory;
import com.cyledex.data_energistics.common.item.cell.PortableDigitalStorageCellItem;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jspecify.annotations.Nullable;

/**
 * The mod's storage cells as AE2 sees them: the handler that opens the portable digital storage cells (registered at
 * common setup) and the model a drive shows for each (registered on the client).
 */
public final class DEStorageCells {
    /**
     * Fixed order from 1K up to 256M. Only the model loop reads this list, so a new tier needs an
     * entry here to get a drive model, although the handler already accepts it by its item class.
     */
    public static final List<DeferredItem<PortableDigitalStorageCellItem>> PORTABLE_DIGITAL_STORAGE_CELLS = List.of(
            DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1K, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_4K,
            DEItems.PORTABLE_DIGITAL_STORAGE_CELL_16K, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_64K,
            DEItems.PORTABLE_DIGITAL_STORAGE_CELL_256K, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_1M,
            DEItems.PORTABLE_DIGITAL_STORAGE_CELL_4M, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_16M,
            DEItems.PORTABLE_DIGITAL_STORAGE_CELL_64M, DEItems.PORTABLE_DIGITAL_STORAGE_CELL_256M);

    /**
     * One stateless instance serves every cell stack; it keeps no state between calls.
     */
    private static final ICellHandler HANDLER = new ICellHandler() {
        @Override
        public boolean isCell(ItemStack is) {
            return is.getItem() instanceof PortableDigitalStorageCellItem;
        }

        @Override
        public @Nullable StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host) {
            // Returns null for a stack that is not such a cell, so AE2 can ask other handlers; the
            // host, null or not, is passed to the inventory as given.
            return isCell(is) ? new DigitalStorageCellInventory(is, host) : null;
        }
    };

    private DEStorageCells() {
    }

    public static void register() {
        // Registers the shared handler with AE2's storage cell registry.
        StorageCells.addCellHandler(HANDLER);
    }

    public static void registerClientModels() {
        for (var cell : PORTABLE_DIGITAL_STORAGE_CELLS) {
            // cell.get() resolves the deferred item, so this needs item registration to have run;
            // every tier points at the same model location.
            StorageCellModels.registerModel(cell.get(), Data_Energistics.id("block/drive/cells/portable_digital_storage_cell"));
        }
    }
}
