// Stand-in for JEI's IClickableIngredientFactory: makes clickable ingredients for what a screen shows.
package mezz.jei.api.gui.builder;

import mezz.jei.api.ingredients.IIngredientType;

public interface IClickableIngredientFactory {
    <V> IClickableIngredientBuilder createBuilder(IIngredientType<V> ingredientType, V ingredient);
}
