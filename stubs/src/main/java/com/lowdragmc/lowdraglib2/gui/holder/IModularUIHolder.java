// Stand-in for LDLib2's IModularUIHolder: a screen that shows a ModularUI.
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

public interface IModularUIHolder {
    ModularUI getModularUI();
}
