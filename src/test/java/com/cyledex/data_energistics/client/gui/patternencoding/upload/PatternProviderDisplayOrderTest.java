/*
 * Runs PatternProviderDisplayOrder.order over three fixed provider rows and checks which rows
 * survive a search query and in what order they come, first without a recipe reference and then
 * with a smelting one. The order call gets a lookup from icon id to item name and
 * PatternProviderRecipeTypeNames::resolve to name a recipe type, so queries can hit item names and
 * recipe types as well as row text.
 */
package com.cyledex.data_energistics.client.gui.patternencoding.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.ProviderLocation;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProvider;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderLeaf;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu.SyncedPatternProviderList;
import com.cyledex.data_energistics.integration.viewer.xei.transfer.PatternProviderRecipeTypeNames;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The upload panel's search over the provider rows and its order for the pattern's recipe type. */
class PatternProviderDisplayOrderTest {
    /**
     * Item names looked up by icon id, so a query can match a row through its icon's item name.
     */
    static final Map<String, String> ITEM_NAMES = Map.of("ae2:pattern_provider", "ME Pattern Provider", "mod:furnace_array", "Furnace Array");

    /**
     * Every leaf of a row gets id times 10 as its own id and its text as both its name and its
     * last value.
     */
    static SyncedPatternProvider row(long id, String name, String icon, String... leaves) {
        var leafRows = java.util.Arrays.stream(leaves).map(leaf -> new SyncedPatternProviderLeaf(id * 10, Component.literal(leaf),
                ResourceLocation.parse(icon), 0, 9, true, true, new ProviderLocation(ResourceLocation.parse("minecraft:overworld"), null), leaf)).toList();
        return new SyncedPatternProvider(id, Component.literal(name), ResourceLocation.parse(icon), 0, 9, true, leafRows, null);
    }

    static List<Long> order(String query, PatternProviderSearchContext context) {
        var list = new SyncedPatternProviderList(List.of(
                row(1, "Interfaces", "ae2:pattern_provider", "North"),
                row(2, "Crushers", "ae2:pattern_provider", "Smelting line"),
                row(3, "Array", "mod:furnace_array", "Array")), null);
        return PatternProviderDisplayOrder.order(list, query, context, id -> ITEM_NAMES.get(id.toString()), PatternProviderRecipeTypeNames::resolve)
                .stream().map(SyncedPatternProvider::id).toList();
    }

    @Test
    void rowsAreSearchedByNamesAndModAndNamedAfterTheRecipeTypeFirst() {
        var none = PatternProviderSearchContext.resolve(null);
        assertEquals(List.of(1L, 2L, 3L), order("  ", none));
        // Only row 3 matches, by its icon's item name Furnace Array, with case ignored.
        assertEquals(List.of(3L), order("FURNACE", none));
        // Rows 1 and 2, both with the ae2 pattern provider icon, match the mod filter and the word
        // pattern through ME Pattern Provider.
        assertEquals(List.of(1L, 2L), order("@ae2 pattern", none));
        // The words match in reverse order: line in row 2's leaf Smelting line and crush in its
        // name Crushers.
        assertEquals(List.of(2L), order("line crush", none));

        var smelting = new EncodedPatternRecipeReference(ResourceLocation.parse("minecraft:smelting"), null);
        var context = PatternProviderSearchContext.resolve(smelting);
        // With a smelting reference, row 2, whose leaf names smelting, moves to the front and the
        // other rows keep list order.
        assertEquals(List.of(2L, 1L, 3L), order("", context));
        assertTrue(context.current(smelting));
        assertFalse(context.current(null));
        // The resolver drops the namespace and folders and title-cases the underscore-separated
        // words of the last path segment.
        assertEquals("Alloy Smelting", PatternProviderRecipeTypeNames.resolve(ResourceLocation.parse("mod:machines/alloy_smelting")));
    }
}
