// Stand-in for AE2's network storage: keys and amounts held in memory, up to a total number of units.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public class NetworkStorage implements MEStorage {
    private final KeyCounter stored = new KeyCounter();
    private final long capacity;

    public NetworkStorage(long capacity) {
        this.capacity = capacity;
    }

    /**
     * AE2 routes inserts to the grid's mounted storages by priority. Here every unit of every key
     * counts against one shared limit.
     */
    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long total = 0;
        for (var entry : stored) {
            total += entry.getLongValue();
        }
        long inserted = Math.max(0, Math.min(amount, capacity - total));
        if (mode == Actionable.MODULATE && inserted > 0) {
            stored.add(what, inserted);
        }
        return inserted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long extracted = Math.max(0, Math.min(amount, stored.get(what)));
        if (mode == Actionable.MODULATE && extracted > 0) {
            stored.remove(what, extracted);
            stored.removeZeros();
        }
        return extracted;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        out.addAll(stored);
    }

    /** What the storage holds of a key. */
    public long get(AEKey what) {
        return stored.get(what);
    }
}
