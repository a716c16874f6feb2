// Stand-in for JEI's GhostIngredientDrag: an ingredient being dragged out of JEI; drawing does nothing here.
package mezz.jei.gui.ghost;

import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;

public class GhostIngredientDrag<T> {
    private final ITypedIngredient<T> ingredient;

    public GhostIngredientDrag(ITypedIngredient<T> ingredient) {
        this.ingredient = ingredient;
    }

    public static void drawTargets(GuiGraphics guiGraphics, int mouseX, int mouseY, List<Rect2i> targetAreas) {
    }

    public void drawItem(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    public ITypedIngredient<T> getIngredient() {
        return ingredient;
    }
}
