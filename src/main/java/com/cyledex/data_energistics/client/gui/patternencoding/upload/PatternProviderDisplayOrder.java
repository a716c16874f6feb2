/*
 * Filters the synced provider rows by a search string, then moves rows whose names match the
 * pattern's recipe type to the front. order is the only entry point; matches tests every word, and
 * named does the name and leaf lookups that both steps share.
 */
package com.cyledex.data_energistics.client.gui.patternencoding.upload;

import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProvider;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderList;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.NullMarked;

/**
 * The provider rows the upload panel shows. Every word of the search must be found (ignoring
 * case) in the row's name, one of its providers' names or its icon item's name; "@word" looks
 * in the icon item's namespace instead. Rows keep the server's ranking, except that rows named
 * after the pattern's recipe type (a provider renamed "Smelting" for a smelting pattern) come
 * first.
 */
@NullMarked
public final class PatternProviderDisplayOrder {
    private PatternProviderDisplayOrder() {
    }

    public static ObjectList<SyncedPatternProvider> order(SyncedPatternProviderList providers, String query,
                                                          PatternProviderSearchContext context,
                                                          Function<ResourceLocation, String> itemName,
                                                          Function<ResourceLocation, String> recipeTypeName) {
        // Lowercased and trimmed first, so an empty or blank query gives the single word "" and
        // every row passes.
        var words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        var shown = new ObjectArrayList<SyncedPatternProvider>();
        for (var row : providers.providers()) {
            if (matches(row, words, itemName)) shown.add(row);
        }
        if (context.recipeTypeId() != null) {
            var typeName = recipeTypeName.apply(context.recipeTypeId()).toLowerCase(Locale.ROOT);
            // List.sort is stable and false sorts before true, so named rows come first and each
            // group keeps the server's order; an empty type name matches every row and leaves the
            // order as sent.
            shown.sort(Comparator.comparing((SyncedPatternProvider row) -> !named(row, typeName)));
        }
        return shown;
    }

    private static boolean matches(SyncedPatternProvider row, String[] words, Function<ResourceLocation, String> itemName) {
        for (var word : words) {
            if (word.isEmpty()) continue;
            // A bare "@" looks for an empty substring in the namespace and so matches every row.
            boolean found = word.startsWith("@")
                    ? row.iconItemId().getNamespace().contains(word.substring(1))
                    : named(row, word) || itemName.apply(row.iconItemId()).toLowerCase(Locale.ROOT).contains(word);
            if (!found) return false;
        }
        return true;
    }

    private static boolean named(SyncedPatternProvider row, String text) {
        if (row.displayName().getString().toLowerCase(Locale.ROOT).contains(text)) return true;
        // A row counts as named when its own display name, or any leaf's, contains the text.
        return row.leaves().stream().anyMatch(leaf -> leaf.displayName().getString().toLowerCase(Locale.ROOT).contains(text));
    }
}
