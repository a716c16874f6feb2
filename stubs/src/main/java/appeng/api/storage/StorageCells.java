// Stand-in for AE2's StorageCells: the registered cell handlers, asked in order for a cell item's inventory.
package appeng.api.storage;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class StorageCells {
    private static final List<ICellHandler> HANDLERS = new CopyOnWriteArrayList<>();

    private StorageCells() {
    }

    public static synchronized void addCellHandler(ICellHandler handler) {
        if (HANDLERS.contains(handler)) {
            throw new IllegalArgumentException("Cell handler " + handler + " was already registered");
        }
        HANDLERS.add(handler);
    }

    public static @Nullable ICellHandler getHandler(ItemStack is) {
        for (ICellHandler handler : HANDLERS) {
            if (handler.isCell(is)) {
                return handler;
            }
        }
        return null;
    }

    public static boolean isCellHandled(ItemStack is) {
        return getHandler(is) != null;
    }

    public static @Nullable StorageCell getCellInventory(ItemStack is, @Nullable ISaveProvider host) {
        ICellHandler handler = getHandler(is);
        return handler == null ? null : handler.getCellInventory(is, host);
    }
}
