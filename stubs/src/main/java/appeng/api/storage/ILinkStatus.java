// Stand-in for AE2's ILinkStatus: whether a terminal host reaches its grid, and why not.
package appeng.api.storage;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public interface ILinkStatus {
    boolean connected();

    @Nullable Component statusDescription();

    static ILinkStatus ofConnected() {
        return new Status(true, null);
    }

    static ILinkStatus ofDisconnected() {
        return new Status(false, null);
    }

    record Status(boolean connected, @Nullable Component statusDescription) implements ILinkStatus {
    }
}
