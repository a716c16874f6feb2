// Stand-in for LDLib2's TextWrap: the what a label does with text wider than itself.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum TextWrap {
    NONE, WRAP, ROLL, HOVER_ROLL, HIDE
}
