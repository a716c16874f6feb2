/*
 * Gives the recipe system the map codec that RadixContainmentSphereRightClickRecipe uses for
 * recipe data files and the stream codec it uses to send recipes over the network; the serializer
 * itself holds no state.
 */
package com.cyledex.data_energistics.api.recipe.containmentsphere;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class RadixContainmentSphereRightClickRecipeSerializer
        implements RecipeSerializer<RadixContainmentSphereRightClickRecipe> {
    @Override
    public MapCodec<RadixContainmentSphereRightClickRecipe> codec() {
        return RadixContainmentSphereRightClickRecipe.CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, RadixContainmentSphereRightClickRecipe> streamCodec() {
        return RadixContainmentSphereRightClickRecipe.STREAM_CODEC;
    }
}
