package com.cyledex.data_energistics.api.crafting.packaged;

import appeng.api.stacks.GenericStack;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Lets an adapter complete what a pattern for its recipes holds: the encoded pattern item, and the inputs.
 */
public interface PackagedPatternInputCompletion {
    /**
     * The completed pattern, or null to keep the one encoded.
     */
    @Nullable ItemStack completeEncoding(ServerLevel level, ResourceLocation recipeId, ItemStack encodedPattern);

    /**
     * The completed inputs, or null to keep the ones given.
     */
    @Nullable ObjectList<GenericStack> completePatternInputs(ServerLevel level, ResourceLocation recipeId, ObjectList<GenericStack> inputs);
}
