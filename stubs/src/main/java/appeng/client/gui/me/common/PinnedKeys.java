// Stand-in for AE2's PinnedKeys: the client's pinned terminal entries with why and when each was pinned.
package appeng.client.gui.me.common;

import appeng.api.stacks.AEKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public final class PinnedKeys {
    private static final Map<AEKey, PinInfo> PINNED = new LinkedHashMap<>();

    private PinnedKeys() {
    }

    public static void pinKey(AEKey key, PinReason reason) {
        PINNED.computeIfAbsent(key, ignored -> new PinInfo(reason));
    }

    public static Set<AEKey> getPinnedKeys() {
        return Set.copyOf(PINNED.keySet());
    }

    public static @Nullable PinInfo getPinInfo(AEKey key) {
        return PINNED.get(key);
    }

    public enum PinReason {
        CRAFTING
    }

    public static final class PinInfo {
        public final PinReason reason;
        public final long since = System.nanoTime();
        public boolean canPrune;

        public PinInfo(PinReason reason) {
            this.reason = reason;
        }
    }
}
