/*
 * Reads and writes the recipe identity stored on an encoded pattern item. get checks the
 * crafting-pattern component first, so a stack carrying it is always reported under the crafting
 * type, even if processing metadata is also set. Otherwise the recorded processing recipe type
 * decides, and without one the result is null. applyProcessingRecipeMetadata is the write side
 * that get and getProcessingRecipeId read back.
 */
package com.cyledex.data_energistics.common.crafting.pattern;

import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.common.data.DEDataComponents;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The recipe an encoded pattern was made from, as far as the pattern says: a crafting pattern
 * names its crafting recipe; a processing pattern names its recipe type only when it was
 * recorded (the recipe-type toggle), and its recipe id when known.
 */
public record EncodedPatternRecipeReference(ResourceLocation recipeTypeId, @Nullable ResourceLocation recipeId) {
    /**
     * The vanilla crafting recipe type id, minecraft:crafting, reported for every crafting
     * pattern.
     */
    private static final ResourceLocation CRAFTING = ResourceLocation.withDefaultNamespace("crafting");

    public static @Nullable EncodedPatternRecipeReference get(ItemStack pattern) {
        var crafting = pattern.get(AEComponents.ENCODED_CRAFTING_PATTERN);
        if (crafting != null) return new EncodedPatternRecipeReference(CRAFTING, crafting.recipeId());
        var type = pattern.get(DEDataComponents.PROCESSING_PATTERN_RECIPE_TYPE.get());
        // The recipe id may still be null here when only the type was recorded.
        return type == null ? null : new EncodedPatternRecipeReference(type, getProcessingRecipeId(pattern));
    }

    public static @Nullable ResourceLocation getProcessingRecipeId(ItemStack pattern) {
        return pattern.get(DEDataComponents.PROCESSING_PATTERN_RECIPE_ID.get());
    }

    /** Records (or, for null, removes) the recipe type and recipe id on a processing pattern. */
    public static void applyProcessingRecipeMetadata(ItemStack encoded, @Nullable ResourceLocation recipeType,
                                                     @Nullable ResourceLocation recipeId) {
        // Both components are written on every call, so passing a type with a null id clears any
        // id stored earlier.
        encoded.set(DEDataComponents.PROCESSING_PATTERN_RECIPE_TYPE.get(), recipeType);
        encoded.set(DEDataComponents.PROCESSING_PATTERN_RECIPE_ID.get(), recipeId);
    }
}
