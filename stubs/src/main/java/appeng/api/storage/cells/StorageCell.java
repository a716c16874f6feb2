// Stand-in for AE2's StorageCell: the ME inventory of a cell item, with its state, its idle power draw and persist,
// which writes pending changes back to the item.
package appeng.api.storage.cells;

import appeng.api.storage.MEStorage;

public interface StorageCell extends MEStorage {
    CellState getStatus();

    double getIdleDrain();

    void persist();
}
