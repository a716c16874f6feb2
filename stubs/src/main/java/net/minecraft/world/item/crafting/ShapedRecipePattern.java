// Stand-in for Minecraft's ShapedRecipePattern: a grid of ingredients (width by height) that a trimmed crafting input
// matches as laid out or mirrored.
package net.minecraft.world.item.crafting;

import java.util.Map;

import net.minecraft.core.NonNullList;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;

    private ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
    }

    /** Rows of key characters; a space is an empty place. */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        // Unlike Minecraft, this does not shrink the pattern, so blank outer rows and columns stay
        // and a pattern with them never matches a trimmed input. Unused or unknown keys are not
        // checked either, and every row is read at the first row's width.
        int width = pattern[0].length();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * pattern.length, Ingredient.of());
        for (int y = 0; y < pattern.length; y++) {
            for (int x = 0; x < width; x++) {
                char symbol = pattern[y].charAt(x);
                if (symbol != ' ') ingredients.set(y * width + x, key.get(symbol));
            }
        }
        return new ShapedRecipePattern(width, pattern.length, ingredients);
    }

    public boolean matches(CraftingInput input) {
        return input.width() == width && input.height() == height && (matches(input, false) || matches(input, true));
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                var ingredient = ingredients.get(y * width + (mirrored ? width - 1 - x : x));
                var stack = input.getItem(x, y);
                if (ingredient.isEmpty() ? !stack.isEmpty() : !ingredient.test(stack)) return false;
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }
}
