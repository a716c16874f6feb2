// Stand-in for EMI's EmiCraftContext: the screen a recipe is to be filled into or crafted on, and how.
package dev.emi.emi.api.recipe.handler;

import dev.emi.emi.api.recipe.EmiPlayerInventory;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class EmiCraftContext<T extends AbstractContainerMenu> {
    private final AbstractContainerScreen<T> screen;
    private final EmiPlayerInventory inventory;
    private final Type type;

    public EmiCraftContext(AbstractContainerScreen<T> screen, EmiPlayerInventory inventory, Type type) {
        this.screen = screen;
        this.inventory = inventory;
        this.type = type;
    }

    public AbstractContainerScreen<T> getScreen() {
        return screen;
    }

    public T getScreenHandler() {
        return screen.getMenu();
    }

    public EmiPlayerInventory getInventory() {
        return inventory;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        FILL_BUTTON,
        CRAFTABLE,
        ALL_CRAFTABLE
    }
}
