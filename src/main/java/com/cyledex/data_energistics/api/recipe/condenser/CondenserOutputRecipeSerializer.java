/*
 * Hands the recipe system the two codecs kept on CondenserOutputRecipe: a map codec for recipe
 * data files and a registry-aware stream codec for network sync; the serializer holds no state.
 */
package com.cyledex.data_energistics.api.recipe.condenser;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class CondenserOutputRecipeSerializer implements RecipeSerializer<CondenserOutputRecipe> {
    @Override
    public MapCodec<CondenserOutputRecipe> codec() {
        return CondenserOutputRecipe.CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, CondenserOutputRecipe> streamCodec() {
        return CondenserOutputRecipe.STREAM_CODEC;
    }
}
