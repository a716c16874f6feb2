// Stand-in for AE2's storage service: the grid's one in-memory inventory.
package appeng.me.service;

import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.KeyCounter;
import appeng.me.storage.NetworkStorage;

public class StorageService implements IStorageService {
    private final NetworkStorage inventory;

    public StorageService(long capacity) {
        this.inventory = new NetworkStorage(capacity);
    }

    @Override
    public NetworkStorage getInventory() {
        return inventory;
    }

    /** The stand-in counts the inventory afresh on each call. */
    @Override
    public KeyCounter getCachedInventory() {
        KeyCounter counter = new KeyCounter();
        inventory.getAvailableStacks(counter);
        return counter;
    }
}
