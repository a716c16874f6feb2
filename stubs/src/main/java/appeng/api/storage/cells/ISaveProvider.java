// Stand-in for AE2's ISaveProvider: what holds a cell (a drive) and saves it later when told its contents changed.
package appeng.api.storage.cells;

public interface ISaveProvider {
    void saveChanges();
}
