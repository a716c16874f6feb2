/*
 * Pairs an ingredient with the number of matching items an incineration recipe needs of it, with
 * one codec for recipe data and one for the network. In data an omitted count means 1, and a count
 * below 1 is refused on every path.
 */
package com.cyledex.data_energistics.api.recipe.incineration;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.Ingredient;

public record IncinerationIngredient(Ingredient ingredient, int count) {
    /**
     * Decoding turns a count of 0 or less into a parse error; encoding passes any value through.
     */
    private static final Codec<Integer> COUNT_CODEC = Codec.INT.flatXmap(
            value -> value > 0
                    ? DataResult.success(value)
                    : DataResult.error(() -> "Incineration ingredient count must be greater than 0"),
            DataResult::success);

    public static final MapCodec<IncinerationIngredient> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(IncinerationIngredient::ingredient),
                    COUNT_CODEC.optionalFieldOf("count", 1).forGetter(IncinerationIngredient::count)
            ).apply(instance, IncinerationIngredient::new));

    /**
     * Writes the ingredient, then the count as a VarInt, and reads them back in that order; it
     * leaves the count check to the constructor, which throws on a received count below 1.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IncinerationIngredient> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC,
            IncinerationIngredient::ingredient,
            ByteBufCodecs.VAR_INT,
            IncinerationIngredient::count,
            IncinerationIngredient::new
    );

    public IncinerationIngredient {
        if (count <= 0) {
            throw new IllegalArgumentException("Incineration ingredient count must be greater than 0");
        }
    }
}
