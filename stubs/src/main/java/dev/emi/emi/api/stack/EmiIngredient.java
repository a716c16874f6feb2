// Stand-in for EMI's EmiIngredient: something EMI shows or drags, one stack or a choice of several.
package dev.emi.emi.api.stack;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.crafting.Ingredient;

public interface EmiIngredient {
    long getAmount();

    /** Draws the ingredient; the stand-in draws nothing. */
    default void render(GuiGraphics draw, int x, int y, float delta, int flags) {
    }

    /** The stacks to choose from. */
    List<EmiStack> getEmiStacks();

    /** Any of the ingredient's items, each amount times. */
    static EmiIngredient of(Ingredient ingredient, long amount) {
        List<EmiStack> stacks = Arrays.stream(ingredient.getItems()).map(stack -> EmiStack.of(stack.copyWithCount(1)).setAmount(amount)).toList();
        // An Ingredient with no items gives an ingredient with an empty stack list here, where EMI
        // returns EmiStack.EMPTY.
        if (stacks.size() == 1) {
            return stacks.getFirst();
        }
        return new EmiIngredient() {
            @Override
            public long getAmount() {
                return amount;
            }

            @Override
            public List<EmiStack> getEmiStacks() {
                return stacks;
            }
        };
    }
}
