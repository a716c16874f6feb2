// Stand-in for AE2's NullInventory: a storage that holds nothing and accepts nothing.
package appeng.me.storage;

import appeng.api.storage.MEStorage;

public final class NullInventory implements MEStorage {
    private static final NullInventory INSTANCE = new NullInventory();

    private NullInventory() {
    }

    public static MEStorage of() {
        return INSTANCE;
    }
}
