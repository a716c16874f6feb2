/*
 * Defines a recipe that turns a single matching item into a result, but only while the recipe's
 * time condition accepts the level. The condition defaults to TimeShiftTimeCondition.ALL when the
 * data leaves it out. The network codec always sends it, and the result is handed out as a copy
 * per use.
 */
package com.cyledex.data_energistics.api.recipe.timeshift;

import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.common.recipe.condition.TimeShiftTimeCondition;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Shifts a matching item into the result, at the time of day the condition allows ("all" when left out).
 */
public record TimeShiftRecipe(Ingredient ingredient, ItemStack result, TimeShiftTimeCondition time) implements Recipe<SingleRecipeInput> {
    /**
     * Only time is optional; a missing ingredient or result fails the decode, and an empty
     * ingredient is rejected.
     */
    public static final MapCodec<TimeShiftRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(TimeShiftRecipe::ingredient),
            ItemStack.CODEC.fieldOf("result").forGetter(TimeShiftRecipe::result),
            TimeShiftTimeCondition.CODEC.optionalFieldOf("time", TimeShiftTimeCondition.ALL).forGetter(TimeShiftRecipe::time)
    ).apply(instance, TimeShiftRecipe::new));

    /**
     * Always writes the time condition, even when it is the ALL default.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TimeShiftRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, TimeShiftRecipe::ingredient,
            ItemStack.STREAM_CODEC, TimeShiftRecipe::result,
            TimeShiftTimeCondition.STREAM_CODEC, TimeShiftRecipe::time,
            TimeShiftRecipe::new);

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // The time check runs first, so the ingredient is never tested while the condition rejects
        // the level.
        return time.matches(level) && ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        // A copy, so the stored result is never changed by callers.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Never fits a crafting grid.
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // The stored stack itself, not a copy.
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Resolved from DERecipes on each call.
        return DERecipes.TIME_SHIFT_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return DERecipes.TIME_SHIFT_TYPE.get();
    }

    @Override
    public boolean isSpecial() {
        // Kept out of the vanilla recipe book.
        return true;
    }
}
