// Stand-in for LDLib2's IModularUIHolderMenu: a menu that shows a modular UI.
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

public interface IModularUIHolderMenu {
    ModularUI getModularUI();
}
