// Stand-in for AE2's storage service: the grid's one in-memory inventory.
package appeng.me.service;

import appeng.api.networking.storage.IStorageService;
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
}
