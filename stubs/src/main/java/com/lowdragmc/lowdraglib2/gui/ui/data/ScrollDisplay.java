// Stand-in for LDLib2's ScrollDisplay: when a scroll view shows a scrollbar.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public enum ScrollDisplay {
    ALWAYS, AUTO, NEVER
}
