// Stand-in for AE2's ConfigManager: the settings of one host, with a listener told of changes.
package appeng.util;

import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigManagerListener;

import org.jspecify.annotations.Nullable;

public final class ConfigManager implements IConfigManager {
    private final @Nullable IConfigManagerListener listener;

    public ConfigManager(@Nullable IConfigManagerListener listener) {
        this.listener = listener;
    }

    public ConfigManager(Runnable changeListener) {
        this((manager, setting) -> changeListener.run());
    }
}
