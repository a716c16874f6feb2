// Stand-in for JEI's IClickableIngredientBuilder: gives the ingredient its on-screen area.
package mezz.jei.api.gui.builder;

import java.util.Optional;

import mezz.jei.api.runtime.IClickableIngredient;

import net.minecraft.client.renderer.Rect2i;

public interface IClickableIngredientBuilder {
    Optional<IClickableIngredient<?>> buildWithArea(Rect2i area);
}
