// Stand-in for JEI's RecipesGui: the screen that shows recipes; nothing is drawn.
package mezz.jei.gui.recipes;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecipesGui extends Screen {
    public RecipesGui() {
        super(Component.empty());
    }
}
