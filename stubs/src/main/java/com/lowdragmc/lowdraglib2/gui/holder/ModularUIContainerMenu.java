// Stand-in for LDLib2's ModularUIContainerMenu: the container menu a modular UI is opened in, with the holder that
// made the UI.
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class ModularUIContainerMenu extends AbstractContainerMenu {
    public final Object uiHolder;

    public ModularUIContainerMenu(int containerId, Object uiHolder, ModularUI modularUI) {
        super(null, containerId);
        this.uiHolder = uiHolder;
        setModularUI(modularUI);
    }
}
