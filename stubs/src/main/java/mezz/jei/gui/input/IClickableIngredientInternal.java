// Stand-in for JEI's IClickableIngredientInternal: a clickable ingredient as JEI's input handling sees it.
package mezz.jei.gui.input;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IClickableIngredientInternal<T> {
    ITypedIngredient<T> getTypedIngredient();
}
