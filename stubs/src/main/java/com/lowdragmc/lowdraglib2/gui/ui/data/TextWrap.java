// Stand-in for LDLib2's TextWrap.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum TextWrap {
    NONE, WRAP, HOVER_ROLL
}
