/*
 * Builds a readable name for a recipe type from its id alone, with no translation lookup.
 * resolveDisplayName wraps the same text as a literal component.
 */
package com.cyledex.data_energistics.integration.viewer.xei.transfer;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The name a recipe type is shown and searched by: the words of its id's path, each capitalised
 * ("minecraft:blasting" is "Blasting", "mod:machines/alloy_smelting" is "Alloy Smelting").
 */
public final class PatternProviderRecipeTypeNames {
    private PatternProviderRecipeTypeNames() {
    }

    public static String resolve(ResourceLocation recipeTypeId) {
        var path = recipeTypeId.getPath();
        // Only the part after the last slash is used, and a path with no slash is used whole. A
        // leading separator, as in _smelt, yields an empty first word, which the loop below skips.
        var words = path.substring(path.lastIndexOf('/') + 1).split("[_.-]+");
        var name = new StringBuilder();
        for (var word : words) {
            if (word.isEmpty()) continue;
            if (!name.isEmpty()) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        // A path ending in a slash leaves no words, so the full id is shown instead; mod:machines/
        // stays mod:machines/.
        return name.isEmpty() ? recipeTypeId.toString() : name.toString();
    }

    public static Component resolveDisplayName(ResourceLocation recipeTypeId) {
        return Component.literal(resolve(recipeTypeId));
    }
}
