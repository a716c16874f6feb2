// Stand-in for EMI's RecipeScreen: the screen that lists recipes; nothing is drawn.
package dev.emi.emi.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecipeScreen extends Screen {
    public RecipeScreen() {
        super(Component.translatable("screen.emi.recipe"));
    }
}
