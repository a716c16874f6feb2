/*
 * Defines a recipe triggered by using a stack on a block: it matches when the clicked block state
 * belongs to the recipe's block and the held stack passes the ingredient. The block is stored as a
 * Block and written by its registry id, with a data codec that fails on unknown ids and a network
 * codec that maps ids straight through the registry. The result is handed out as a copy per use.
 */
package com.cyledex.data_energistics.api.recipe.containmentsphere;

import com.cyledex.data_energistics.common.data.DERecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Right-clicking a block with a matching stack gives the result.
 */
public record RadixContainmentSphereRightClickRecipe(Ingredient ingredient, Block block, ItemStack result)
        implements Recipe<RadixContainmentSphereRightClickRecipeInput> {
    /**
     * An unknown block id fails the decode.
     */
    private static final Codec<Block> BLOCK_CODEC = ResourceLocation.CODEC.flatXmap(
            location -> BuiltInRegistries.BLOCK.getOptional(location)
                    .map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown block: " + location)),
            block -> DataResult.success(BuiltInRegistries.BLOCK.getKey(block)));

    /**
     * All three fields are required, and the ingredient must be non-empty or decoding fails.
     */
    public static final MapCodec<RadixContainmentSphereRightClickRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(RadixContainmentSphereRightClickRecipe::ingredient),
            BLOCK_CODEC.fieldOf("block").forGetter(RadixContainmentSphereRightClickRecipe::block),
            ItemStack.CODEC.fieldOf("result").forGetter(RadixContainmentSphereRightClickRecipe::result)
    ).apply(instance, RadixContainmentSphereRightClickRecipe::new));

    /**
     * Block ids go through BuiltInRegistries.BLOCK get and getKey directly, so unlike BLOCK_CODEC
     * there is no error path for an unknown id on this side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RadixContainmentSphereRightClickRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, RadixContainmentSphereRightClickRecipe::ingredient,
            ResourceLocation.STREAM_CODEC.map(BuiltInRegistries.BLOCK::get, BuiltInRegistries.BLOCK::getKey),
            RadixContainmentSphereRightClickRecipe::block,
            ItemStack.STREAM_CODEC, RadixContainmentSphereRightClickRecipe::result,
            RadixContainmentSphereRightClickRecipe::new);

    @Override
    public boolean matches(RadixContainmentSphereRightClickRecipeInput input, Level level) {
        // The block is checked first and the ingredient only if it matches; state().is(block)
        // compares the block alone, so any block-state property values match.
        return input.state().is(block) && ingredient.test(input.stack());
    }

    @Override
    public ItemStack assemble(RadixContainmentSphereRightClickRecipeInput input, HolderLookup.Provider registries) {
        // A fresh copy per use, so the stored result is never handed out for modification.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Never fits a crafting grid; this recipe is only reached through the block-use lookup.
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // The stored stack itself, not a copy; callers must not modify it.
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Resolved from DERecipes on each call.
        return DERecipes.CONTAINMENT_SPHERE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return DERecipes.CONTAINMENT_SPHERE_TYPE.get();
    }

    @Override
    public boolean isSpecial() {
        // Special recipes are left out of the vanilla recipe book.
        return true;
    }
}
