// Stand-in for LDLib2's ModularUIContainerMenu: the container menu a modular UI is opened in, with the holder that
// made the UI.
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ModularUIContainerMenu extends AbstractContainerMenu {
    public final Object uiHolder;

    public ModularUIContainerMenu(int containerId, Object uiHolder, ModularUI modularUI) {
        super(null, containerId);
        this.uiHolder = uiHolder;
        setModularUI(modularUI);
    }

    /** The stand-in moves no stacks on a shift-click. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** The stand-in keeps the menu open until it is closed. */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
