// Stand-in for AE2's CellState: how full a storage cell is, as a drive's light shows it.
package appeng.api.storage.cells;

public enum CellState {
    ABSENT,
    EMPTY,
    NOT_EMPTY,
    TYPES_FULL,
    FULL
}
