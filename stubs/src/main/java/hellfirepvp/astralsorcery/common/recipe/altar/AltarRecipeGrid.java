// Stand-in for Astral Sorcery's AltarRecipeGrid: the 9 slots of the altar and the 25 relay places around it that a
// recipe fills, each an ingredient or empty.
package hellfirepvp.astralsorcery.common.recipe.altar;

import hellfirepvp.astralsorcery.common.ingredient.IngredientBridge;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class AltarRecipeGrid {
    private final List<IngredientBridge> inputs;
    private final List<IngredientBridge> relayInputs;

    public AltarRecipeGrid(List<IngredientBridge> inputs, List<IngredientBridge> relayInputs) {
        this.inputs = List.copyOf(inputs);
        this.relayInputs = List.copyOf(relayInputs);
    }

    public List<IngredientBridge> getInputs() {
        return inputs;
    }

    public List<IngredientBridge> getRelayInputs() {
        return relayInputs;
    }

    /** Each place holds what its ingredient takes, and an empty ingredient's place holds nothing. */
    public boolean matches(List<ItemStack> grid, List<ItemStack> relay) {
        return fits(inputs, grid) && fits(relayInputs, relay);
    }

    private static boolean fits(List<IngredientBridge> ingredients, List<ItemStack> stacks) {
        for (int index = 0; index < Math.max(ingredients.size(), stacks.size()); index++) {
            IngredientBridge ingredient = index < ingredients.size() ? ingredients.get(index) : IngredientBridge.EMPTY;
            ItemStack stack = index < stacks.size() ? stacks.get(index) : ItemStack.EMPTY;
            if (ingredient.isEmpty() ? !stack.isEmpty() : !ingredient.test(stack)) {
                return false;
            }
        }
        return true;
    }
}
