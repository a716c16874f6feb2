// Stand-in for LDLib2's ScrollerMode.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum ScrollerMode {
    VERTICAL
}
