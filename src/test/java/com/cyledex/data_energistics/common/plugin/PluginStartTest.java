/*
 * Starts the client side through StandInLoader.start, then inspects the shared
 * PluginRegistries.COMMON to see what the mod's own plugins left in it. The trinity plugin's two
 * built-in resolvers must be present, in order, and must read recipe ids from pattern item
 * components. The integration registries must be empty because none of their mods is loaded. The
 * registries must also be closed once start-up ends.
 */
package com.cyledex.data_energistics.common.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.crafting.pattern.EncodedCraftingPattern;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.trinity.TrinityPatternRecipeIdResolvers;
import com.cyledex.data_energistics.integration.magic.goety.digitalsupply.GoetySoulKey;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's own plugins, found and run by the start on a client. */
class PluginStartTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    void trinityPluginRegistersTheBuiltInResolversWhichTellPatternRecipeIds() {
        var registries = PluginRegistries.COMMON;
        // CRAFTING is consulted before PROCESSING.
        assertEquals(List.of(TrinityPatternRecipeIdResolvers.CRAFTING, TrinityPatternRecipeIdResolvers.PROCESSING),
                registries.patternRecipeIds.all());

        var crafting = new ItemStack(Items.BOOK);
        // The crafting resolver takes the recipe id from the AE2 encoded crafting pattern
        // component; here it is minecraft:bookshelf.
        crafting.set(AEComponents.ENCODED_CRAFTING_PATTERN, new EncodedCraftingPattern(java.util.List.of(), ItemStack.EMPTY, ResourceLocation.parse("minecraft:bookshelf"), false, false));
        var processing = new ItemStack(Items.STRING);
        // The processing resolver reads the mod's own PROCESSING_PATTERN_RECIPE_ID component.
        processing.set(DEDataComponents.PROCESSING_PATTERN_RECIPE_ID.get(), ResourceLocation.parse("mod:press/plate"));
        assertEquals(Optional.of(ResourceLocation.parse("minecraft:bookshelf")), registries.recipeIdOf(() -> AEItemKey.of(crafting)));
        assertEquals(Optional.of(ResourceLocation.parse("mod:press/plate")), registries.recipeIdOf(() -> AEItemKey.of(processing)));
        // A book carrying neither component gives no id from either resolver.
        assertEquals(Optional.empty(), registries.recipeIdOf(() -> AEItemKey.of(Items.BOOK)));

        // none of the integration plugins' mods is loaded, so none of them registered anything
        assertEquals(List.of(), registries.reusableInputs.all());
        assertEquals(List.of(), registries.towerEnergy.all());
        assertEquals(List.of(), registries.packagedMachines.all());
        // AEKeyTypes.get returns null for the Goety soul key id, so that key type was never
        // registered with AE2.
        assertEquals(null, AEKeyTypes.get(GoetySoulKey.ID), "Goety's soul key joins AE2 only beside Goety");

        var late = registries.trinityPatternRecipes();
        // The start has closed the registries, so even a trinity resolver registered now is
        // refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> late.register(pattern -> Optional.empty()));
    }
}
