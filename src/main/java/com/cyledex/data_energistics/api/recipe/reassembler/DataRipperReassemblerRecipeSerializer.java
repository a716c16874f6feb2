/*
 * Exposes DataRipperReassemblerRecipe's shared data codec and network codec as its recipe
 * serializer, so both formats stay defined in one place.
 */
package com.cyledex.data_energistics.api.recipe.reassembler;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * Both formats come from DataRipperReassemblerRecipe.
 */
public final class DataRipperReassemblerRecipeSerializer implements RecipeSerializer<DataRipperReassemblerRecipe> {
    @Override
    public MapCodec<DataRipperReassemblerRecipe> codec() {
        // The same static instance on every call.
        return DataRipperReassemblerRecipe.CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, DataRipperReassemblerRecipe> streamCodec() {
        // The network codec, which skips the data codec's validation.
        return DataRipperReassemblerRecipe.STREAM_CODEC;
    }
}
