// Stand-in for AE2's GridInventoryEntry: one entry of a terminal's client-side view of the network.
package appeng.menu.me.common;

import appeng.api.stacks.AEKey;

import org.jspecify.annotations.Nullable;

public class GridInventoryEntry {
    private final long serial;
    private final @Nullable AEKey what;
    private final long storedAmount;
    private final long requestableAmount;
    private final boolean craftable;

    public GridInventoryEntry(long serial, @Nullable AEKey what, long storedAmount, long requestableAmount, boolean craftable) {
        this.serial = serial;
        this.what = what;
        this.storedAmount = storedAmount;
        this.requestableAmount = requestableAmount;
        this.craftable = craftable;
    }

    public long getSerial() {
        return serial;
    }

    public @Nullable AEKey getWhat() {
        return what;
    }

    public long getStoredAmount() {
        return storedAmount;
    }

    public long getRequestableAmount() {
        return requestableAmount;
    }

    public boolean isCraftable() {
        return craftable;
    }

    /** Whether the entry shows anything: stored, requestable or craftable. */
    public boolean isMeaningful() {
        return storedAmount > 0 || requestableAmount > 0 || craftable;
    }
}
