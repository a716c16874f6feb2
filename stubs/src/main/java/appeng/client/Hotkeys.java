// Stand-in for AE2's Hotkeys: the hotkeys AE2 and its add-ons register, by id.
package appeng.client;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class Hotkeys {
    private static final Map<String, Hotkey> HOTKEYS = new HashMap<>();

    private Hotkeys() {
    }

    public static void registerHotkey(Hotkey hotkey) {
        HOTKEYS.put(hotkey.name(), hotkey);
    }

    /** Null when no mod registered a hotkey under this id. */
    public static @Nullable Hotkey getHotkeyMapping(String id) {
        return HOTKEYS.get(id);
    }
}
