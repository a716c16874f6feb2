// Stand-in for JEI's UidContext: what an ingredient's unique id is asked for.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
