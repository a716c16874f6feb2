// Stand-in for LDLib2's Horizontal: the horizontal alignment of text.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum Horizontal {
    LEFT, CENTER, RIGHT
}
