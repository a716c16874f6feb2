// Stand-in for LDLib2's Vertical.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum Vertical {
    CENTER
}
