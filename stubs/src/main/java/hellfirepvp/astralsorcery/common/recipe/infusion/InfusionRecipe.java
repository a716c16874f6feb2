// Stand-in for Astral Sorcery's InfusionRecipe: one item infused over a liquid into an output, taking some ticks.
package hellfirepvp.astralsorcery.common.recipe.infusion;

import hellfirepvp.astralsorcery.common.lib.RecipeTypesAS;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public class InfusionRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient itemInput;
    private final Fluid fluidInput;
    private final ItemStack output;
    private final int duration;

    public InfusionRecipe(Ingredient itemInput, Fluid fluidInput, ItemStack output, int duration) {
        this.itemInput = itemInput;
        this.fluidInput = fluidInput;
        this.output = output.copy();
        this.duration = duration;
    }

    public Ingredient getItemInput() {
        return itemInput;
    }

    public Fluid getFluidInput() {
        return fluidInput;
    }

    public ItemStack getOutput() {
        return output.copy();
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return itemInput.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return getOutput();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return getOutput();
    }

    /** Recipes are made in code here, not read from data. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        // Throws in this stub, unlike Astral Sorcery's infusion recipe, which returns its
        // registered serializer.
        throw new UnsupportedOperationException("No serializer for the stand-in's infusion recipe");
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeTypesAS.INFUSION_TYPE.get();
    }
}
