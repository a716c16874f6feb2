/*
 * Converts incineration recipes to and from recipe data and network buffers. The data codec reads
 * a required block, an optional transform_block, a non-empty ingredients list and a non-empty
 * results list. It resolves block ids through the block registry and fails on unknown ids. The
 * stream codec writes the same four parts in the same order. Both paths end in the recipe
 * constructor, so its air check applies to decoded recipes too.
 */
package com.cyledex.data_energistics.api.recipe.incineration;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;

public final class IncinerationRecipeSerializer implements RecipeSerializer<IncinerationRecipe> {
    /**
     * An unknown id becomes a parse error instead of a block; encoding writes the block's registry
     * key.
     */
    private static final Codec<Block> BLOCK_CODEC = ResourceLocation.CODEC.flatXmap(
            location -> BuiltInRegistries.BLOCK.getOptional(location)
                    .map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown block: " + location)),
            block -> DataResult.success(BuiltInRegistries.BLOCK.getKey(block)));

    /**
     * Uses the ingredient's map codec as a plain object codec for each list element; an empty list
     * fails only on decode.
     */
    private static final Codec<List<IncinerationIngredient>> INGREDIENTS_CODEC = IncinerationIngredient.CODEC.codec()
            .listOf()
            .flatXmap(
                    ingredients -> ingredients.isEmpty()
                            ? DataResult.error(() -> "Incineration recipe must have at least one ingredient")
                            : DataResult.success(ingredients),
                    DataResult::success);

    /**
     * Same non-empty rule, applied to results.
     */
    private static final Codec<List<ItemStack>> RESULTS_CODEC = ItemStack.CODEC.listOf()
            .flatXmap(
                    results -> results.isEmpty()
                            ? DataResult.error(() -> "Incineration recipe must have at least one result")
                            : DataResult.success(results),
                    DataResult::success);

    /**
     * Written by hand because the block needs a presence flag before its id.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Block>> OPTIONAL_BLOCK_STREAM_CODEC =
            StreamCodec.of(IncinerationRecipeSerializer::writeOptionalBlock, IncinerationRecipeSerializer::readOptionalBlock);

    /**
     * Fields follow the recipe constructor's parameter order; the ingredients getter copies the
     * NonNullList to a plain list.
     */
    private static final MapCodec<IncinerationRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    BLOCK_CODEC.fieldOf("block").forGetter(IncinerationRecipe::getBaseBlock),
                    BLOCK_CODEC.optionalFieldOf("transform_block").forGetter(IncinerationRecipe::getTransformedBlock),
                    INGREDIENTS_CODEC.fieldOf("ingredients").forGetter(recipe -> List.copyOf(recipe.getItemInputs())),
                    RESULTS_CODEC.fieldOf("results").forGetter(IncinerationRecipe::getResults)
            ).apply(instance, IncinerationRecipe::new));

    /**
     * Unlike the data codec, this path does not check the lists for emptiness; the constructor
     * still runs and applies its air check.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, IncinerationRecipe> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC.map(BuiltInRegistries.BLOCK::get, BuiltInRegistries.BLOCK::getKey),
            IncinerationRecipe::getBaseBlock,
            OPTIONAL_BLOCK_STREAM_CODEC,
            IncinerationRecipe::getTransformedBlock,
            IncinerationIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()),
            recipe -> List.copyOf(recipe.getItemInputs()),
            ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list()),
            IncinerationRecipe::getResults,
            IncinerationRecipe::new
    );

    @Override
    public MapCodec<IncinerationRecipe> codec() {
        return CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, IncinerationRecipe> streamCodec() {
        return STREAM_CODEC;
    }

    private static Optional<Block> readOptionalBlock(RegistryFriendlyByteBuf input) {
        // Reads the flag first; the id follows only when the flag is true, mirroring
        // writeOptionalBlock.
        return ByteBufCodecs.BOOL.decode(input)
                ? Optional.of(BuiltInRegistries.BLOCK.get(ResourceLocation.STREAM_CODEC.decode(input)))
                : Optional.empty();
    }

    private static void writeOptionalBlock(RegistryFriendlyByteBuf output, Optional<Block> block) {
        // Writes a presence boolean, then the block's registry id only if a block is present.
        ByteBufCodecs.BOOL.encode(output, block.isPresent());
        block.ifPresent(value -> ResourceLocation.STREAM_CODEC.encode(output, BuiltInRegistries.BLOCK.getKey(value)));
    }
}
