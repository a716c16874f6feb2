// Stand-in for AE2's IStorageService: the grid's merged storage, seen as one inventory.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();

    /** What the network held when it was last looked at. */
    default KeyCounter getCachedInventory() {
        return getInventory().getAvailableStacks();
    }
}
