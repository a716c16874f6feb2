// Stand-in for AE2's IStorageService: the grid's merged storage, seen as one inventory.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    /** What the network holds, as of the last update; the stand-in counts the inventory afresh. */
    default KeyCounter getCachedInventory() {
        KeyCounter counter = new KeyCounter();
        getInventory().getAvailableStacks(counter);
        return counter;
    }
}
