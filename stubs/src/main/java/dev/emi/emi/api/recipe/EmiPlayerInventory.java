// Stand-in for EMI's EmiPlayerInventory: the stacks a recipe handler can craft from.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

public class EmiPlayerInventory {
    private final List<EmiStack> stacks;

    public EmiPlayerInventory(List<EmiStack> stacks) {
        this.stacks = List.copyOf(stacks);
    }

    public List<EmiStack> getStacks() {
        return stacks;
    }
}
