// Stand-in for Astral Sorcery's AltarRecipe: the altar's grid and relay ingredients, items floating over the altar,
// liquid drawn from chalices, an optional focus constellation, the output and the crafting time.
package hellfirepvp.astralsorcery.common.recipe.altar;

import hellfirepvp.astralsorcery.common.constellation.IConstellation;
import hellfirepvp.astralsorcery.common.lib.RecipeTypesAS;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jspecify.annotations.Nullable;

public class AltarRecipe implements Recipe<AltarCraftingInput> {
    private final AltarRecipeGrid grid;
    private final List<SizedIngredient> additionalInputs;
    private final List<FluidStack> requiredFluid;
    private final @Nullable IConstellation focus;
    private final ItemStack output;
    private final int duration;

    public AltarRecipe(AltarRecipeGrid grid, List<SizedIngredient> additionalInputs, List<FluidStack> requiredFluid,
                       @Nullable IConstellation focus, ItemStack output, int duration) {
        this.grid = grid;
        this.additionalInputs = List.copyOf(additionalInputs);
        this.requiredFluid = List.copyOf(requiredFluid);
        this.focus = focus;
        this.output = output.copy();
        this.duration = duration;
    }

    public AltarRecipeGrid getGrid() {
        return grid;
    }

    public List<SizedIngredient> getRequiredAdditionalInputs() {
        return additionalInputs;
    }

    public List<FluidStack> getRequiredFluid() {
        return requiredFluid;
    }

    public Optional<IConstellation> getFocusConstellation() {
        return Optional.ofNullable(focus);
    }

    public int getDuration() {
        return duration;
    }

    /** What a craft over this input drops. */
    public List<ItemStack> getOutputsForDisplay(AltarCraftingInput input, HolderLookup.Provider registries, long gameTime) {
        return List.of(output.copy());
    }

    @Override
    public boolean matches(AltarCraftingInput input, Level level) {
        return grid.matches(input.grid(), input.relay());
    }

    @Override
    public ItemStack assemble(AltarCraftingInput input, HolderLookup.Provider registries) {
        return output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 9;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output.copy();
    }

    /** Recipes are made in code here, not read from data. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        // Throws in this stub, unlike Astral Sorcery's altar recipe, which returns its registered
        // serializer.
        throw new UnsupportedOperationException("No serializer for the stand-in's altar recipe");
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeTypesAS.ALTAR_CRAFTING_TYPE.get();
    }
}
