// Stand-in for AE2's Icon: the icons of AE2's screens (the encoded pattern slot's background, the small clear icon, redstone modes).
package appeng.client.gui;

import appeng.client.gui.style.Blitter;

public enum Icon {
    BACKGROUND_ENCODED_PATTERN,
    S_CLEAR,
    REDSTONE_HIGH,
    REDSTONE_PULSE;

    public Blitter getBlitter() {
        // A new blank Blitter, the same for every icon; AE2 points it at the icon's texture
        // region.
        return new Blitter();
    }
}
