// Stand-in for EMI's EmiStackInteraction: the ingredient under the cursor, with the recipe it belongs to, if any.
package dev.emi.emi.api.stack;

import dev.emi.emi.api.recipe.EmiRecipe;

import org.jspecify.annotations.Nullable;

public record EmiStackInteraction(EmiIngredient stack, @Nullable EmiRecipe recipeContext, boolean clickable) {
    public static final EmiStackInteraction EMPTY = new EmiStackInteraction(EmiStack.EMPTY, null, false);

    public boolean isEmpty() {
        return this == EMPTY || stack.getEmiStacks().stream().allMatch(s -> s.getAmount() == 0);
    }
}
