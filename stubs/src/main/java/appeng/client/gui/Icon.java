// Stand-in for AE2's Icon: the icons of AE2's screens (here the encoded pattern slot's background).
package appeng.client.gui;

import appeng.client.gui.style.Blitter;

public enum Icon {
    BACKGROUND_ENCODED_PATTERN;

    public Blitter getBlitter() {
        return new Blitter();
    }
}
