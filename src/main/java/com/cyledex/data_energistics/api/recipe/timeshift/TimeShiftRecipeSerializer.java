/*
 * Returns TimeShiftRecipe's shared data and network codecs, so the serializer holds no state of
 * its own.
 */
package com.cyledex.data_energistics.api.recipe.timeshift;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * Both formats come from TimeShiftRecipe.
 */
public final class TimeShiftRecipeSerializer implements RecipeSerializer<TimeShiftRecipe> {
    @Override
    public MapCodec<TimeShiftRecipe> codec() {
        // The same static codec on every call.
        return TimeShiftRecipe.CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, TimeShiftRecipe> streamCodec() {
        // The same static network codec.
        return TimeShiftRecipe.STREAM_CODEC;
    }
}
