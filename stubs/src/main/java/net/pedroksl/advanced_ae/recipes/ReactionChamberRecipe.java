// Stand-in for Advanced AE's ReactionChamberRecipe: a reaction chamber recipe, making either an item or a fluid.
package net.pedroksl.advanced_ae.recipes;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public class ReactionChamberRecipe {
    private final ItemStack resultItem;
    private final FluidStack resultFluid;

    public ReactionChamberRecipe(ItemStack resultItem, FluidStack resultFluid) {
        this.resultItem = resultItem;
        this.resultFluid = resultFluid;
    }

    public boolean isItemOutput() {
        return !resultItem.isEmpty();
    }

    public ItemStack getResultItem() {
        return resultItem;
    }

    public FluidStack getResultFluid() {
        return resultFluid;
    }
}
