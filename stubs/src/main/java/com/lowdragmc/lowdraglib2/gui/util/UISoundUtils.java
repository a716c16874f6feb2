// Stand-in for LDLib2's UISoundUtils: UI sounds; there is no sound engine, so nothing plays.
package com.lowdragmc.lowdraglib2.gui.util;

public final class UISoundUtils {
    private UISoundUtils() {
    }

    public static void playButtonClickSound() {
    }
}
