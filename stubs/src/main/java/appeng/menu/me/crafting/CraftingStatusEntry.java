// Stand-in for AE2's CraftingStatusEntry: one row of a crafting CPU's status (stored, active, pending amounts of a key).
package appeng.menu.me.crafting;

import appeng.api.stacks.AEKey;

import org.jspecify.annotations.Nullable;

public class CraftingStatusEntry implements Comparable<CraftingStatusEntry> {
    private final long serial;
    private final @Nullable AEKey what;
    private final long storedAmount;
    private final long activeAmount;
    private final long pendingAmount;

    public CraftingStatusEntry(long serial, @Nullable AEKey what, long storedAmount, long activeAmount,
            long pendingAmount) {
        this.serial = serial;
        this.what = what;
        this.storedAmount = storedAmount;
        this.activeAmount = activeAmount;
        this.pendingAmount = pendingAmount;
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

    public long getActiveAmount() {
        return activeAmount;
    }

    public long getPendingAmount() {
        return pendingAmount;
    }

    /** An entry with nothing stored, active or pending tells the client to drop its row. */
    public boolean isDeleted() {
        return storedAmount == 0 && activeAmount == 0 && pendingAmount == 0;
    }

    @Override
    public int compareTo(CraftingStatusEntry other) {
        int byWork = Long.compare(other.activeAmount + other.pendingAmount, activeAmount + pendingAmount);
        return byWork != 0 ? byWork : Long.compare(other.storedAmount, storedAmount);
    }
}
