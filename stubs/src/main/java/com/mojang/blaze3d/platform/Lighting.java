// Stand-in for blaze3d's Lighting: the GUI light setups; nothing is lit here.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupFor3DItems() {
    }
}
