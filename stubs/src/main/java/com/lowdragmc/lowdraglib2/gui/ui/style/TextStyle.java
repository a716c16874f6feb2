// Stand-in for LDLib2's text style: the inline text properties of a label.
package com.lowdragmc.lowdraglib2.gui.ui.style;

public class TextStyle extends Style {
}
