// Stand-in for LDLib2's ItemSlot: an element showing one item slot.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

public class ItemSlot extends UIElement {
}
