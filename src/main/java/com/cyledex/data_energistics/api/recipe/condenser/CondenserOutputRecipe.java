/*
 * Describes an extra condenser product as a result stack plus the power it costs, and carries both
 * a data codec and a network codec for it. Matching ignores the input entirely, so the only gate
 * is canCondense, which compares the condenser's stored power against the cost. Serializer and
 * type are looked up from DERecipes, and the recipe is marked special.
 */
package com.cyledex.data_energistics.api.recipe.condenser;

import com.cyledex.data_energistics.common.data.DERecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * A further output of AE2's matter condenser, chosen at the condenser by its recipe id: the condenser makes the result
 * each time it has stored the required power from what it destroyed.
 */
public record CondenserOutputRecipe(ItemStack result, long requiredPower) implements Recipe<RecipeInput> {
    /**
     * Both fields are required; a power of zero or below fails the decode with an error naming the
     * value.
     */
    public static final MapCodec<CondenserOutputRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ItemStack.CODEC.fieldOf("result").forGetter(CondenserOutputRecipe::result),
            Codec.LONG.validate(power -> power > 0L ? DataResult.success(power)
                    : DataResult.error(() -> "Condenser output power must be positive: " + power))
                    .fieldOf("power").forGetter(CondenserOutputRecipe::requiredPower)
    ).apply(instance, CondenserOutputRecipe::new));

    /**
     * Writes the result then the power as a variable-length long; this path does not repeat the
     * positive-power check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CondenserOutputRecipe> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, CondenserOutputRecipe::result,
            ByteBufCodecs.VAR_LONG, CondenserOutputRecipe::requiredPower,
            CondenserOutputRecipe::new);

    /**
     * Whether the stored power pays for one result.
     */
    public boolean canCondense(double storedPower) {
        // The long cost widens to double for the comparison: with a cost of 256, stored 255.9
        // gives false and 256.0 gives true.
        return storedPower >= requiredPower;
    }

    /**
     * Every input feeds the condenser's power, so any input matches; the power decides.
     */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        // Always true, so any lookup of this type by input returns a recipe regardless of what was
        // destroyed.
        return true;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        // Returns a copy so callers can change the stack without altering the recipe's own result.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // False for every grid size, so no crafting grid can ever use this recipe.
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself rather than a copy; callers must not modify it.
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // The serializer is resolved from the DERecipes registry entry each call.
        return DERecipes.CONDENSER_OUTPUT_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return DERecipes.CONDENSER_OUTPUT_TYPE.get();
    }

    @Override
    public boolean isSpecial() {
        // Marking it special keeps it out of the vanilla recipe book.
        return true;
    }
}
