// Stand-in for LDLib2's Vertical: the vertical alignment of text.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum Vertical {
    TOP, CENTER, BOTTOM
}
