/*
 * Finishes an encoded pattern for a packaged machine recipe. complete returns the encoded stack
 * untouched when the recipe type or id is missing, or when no registered adapter both lists the
 * type and implements input completion. Otherwise the first such adapter, in registry order,
 * handles the pattern and the loop ends there. For a processing pattern, that adapter may rewrite
 * the non-null inputs, and the pattern is re-encoded with its original outputs before the
 * adapter's final encoding step runs.
 */
package com.cyledex.data_energistics.common.crafting.packaged.recipe;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.ids.AEComponents;

import com.cyledex.data_energistics.api.crafting.packaged.PackagedPatternInputCompletion;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Finishes a processing pattern encoded for a packaged machine's recipe: the first adapter that
 * crafts the recipe type and completes patterns completes the inputs, then the pattern item. A
 * pattern of no packaged recipe type is kept as encoded.
 */
public final class PackagedPatternEncoding {
    private PackagedPatternEncoding() {
    }

    /** The finished pattern, or null when the completed inputs leave nothing to encode. */
    public static @Nullable ItemStack complete(ServerLevel level, @Nullable ResourceLocation recipeType,
                                               @Nullable ResourceLocation recipeId, ItemStack encoded) {
        if (recipeType == null || recipeId == null) return encoded;
        for (var adapter : PluginRegistries.COMMON.packagedMachines.all()) {
            // Adapters that list the type but cannot complete patterns are skipped, so a later
            // adapter for the same type may still be chosen.
            if (!adapter.recipeTypes().contains(recipeType) || !(adapter instanceof PackagedPatternInputCompletion completion)) continue;
            var pattern = encoded;
            var processing = encoded.get(AEComponents.ENCODED_PROCESSING_PATTERN);
            if (processing != null) {
                var inputs = completion.completePatternInputs(level, recipeId,
                        new ObjectArrayList<>(processing.sparseInputs().stream().filter(Objects::nonNull).toList()));
                // A null list leaves the inputs as encoded; an empty list means nothing is left to
                // encode, and the whole call returns null instead of a pattern with no inputs.
                if (inputs != null) {
                    if (inputs.isEmpty()) return null;
                    pattern = PatternDetailsHelper.encodeProcessingPattern(inputs, processing.sparseOutputs());
                }
            }
            // A crafting pattern skips input completion and reaches this step with the encoded
            // stack itself; a null from completeEncoding keeps the pattern built so far.
            var completed = completion.completeEncoding(level, recipeId, pattern);
            return completed != null ? completed : pattern;
        }
        return encoded;
    }
}
