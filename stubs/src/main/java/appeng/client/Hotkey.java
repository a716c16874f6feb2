// Stand-in for AE2's Hotkey: a named hotkey and the key mapping it is bound to.
package appeng.client;

import net.minecraft.client.KeyMapping;

public record Hotkey(String name, KeyMapping mapping) {
}
