// Stand-in for JEI's GhostIngredientDragManager: the drag in progress and the hovered ingredient; JEI's own drawing
// is not rebuilt.
package mezz.jei.gui.ghost;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.common.config.IClientToggleState;

import net.minecraft.client.gui.GuiGraphics;

import org.jspecify.annotations.Nullable;

public class GhostIngredientDragManager {
    private final IClientToggleState toggleState;
    private @Nullable GhostIngredientDrag<?> ghostIngredientDrag;
    private @Nullable ITypedIngredient<?> hoveredIngredient;

    public GhostIngredientDragManager(IClientToggleState toggleState) {
        this.toggleState = toggleState;
    }

    public void drawOnForeground(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }
}
