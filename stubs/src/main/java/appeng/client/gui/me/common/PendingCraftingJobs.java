// Stand-in for AE2's PendingCraftingJobs: the crafting jobs this client started and is waiting on, by output.
package appeng.client.gui.me.common;

import appeng.api.stacks.AEKey;

import java.util.HashSet;
import java.util.Set;

public final class PendingCraftingJobs {
    private static final Set<AEKey> PENDING = new HashSet<>();

    private PendingCraftingJobs() {
    }

    public static void jobStarted(AEKey what) {
        PENDING.add(what);
    }

    public static void jobCompleted(AEKey what) {
        PENDING.remove(what);
    }

    public static boolean hasPendingJob(AEKey what) {
        return PENDING.contains(what);
    }
}
