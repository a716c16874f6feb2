// Stand-in for JEI's ScreenHelper: finds the ingredient under the mouse; JEI's own screen lookup is not rebuilt.
package mezz.jei.library.gui.helpers;

import java.util.stream.Stream;

import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.runtime.IClickableIngredient;

import net.minecraft.client.gui.screens.Screen;

public class ScreenHelper {
    private final IClickableIngredientFactory clickableIngredientFactory;

    public ScreenHelper(IClickableIngredientFactory clickableIngredientFactory) {
        this.clickableIngredientFactory = clickableIngredientFactory;
    }

    public Stream<IClickableIngredient<?>> getClickableIngredientUnderMouse(Screen screen, double mouseX, double mouseY) {
        return Stream.empty();
    }
}
