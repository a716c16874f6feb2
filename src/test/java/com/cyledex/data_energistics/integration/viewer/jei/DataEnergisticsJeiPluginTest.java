/*
 * Runs JEI's plugin discovery and registration steps by hand on a client. The recipe is placed in
 * the recipe manager of a ClientLevel set as Minecraft's current level. Each plugin found by its
 * @JeiPlugin annotation is built and called for ingredients, categories and recipes, in that
 * order, with recording registrations. The test checks the mod's resource ingredients and their
 * helper and renderer, plus the incineration category's slots and scene tooltip.
 */
package com.cyledex.data_energistics.integration.viewer.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationIngredient;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;
import com.cyledex.data_energistics.integration.viewer.jei.ingredient.DataResourceJeiIngredient;
import com.cyledex.data_energistics.integration.viewer.jei.recipe.incineration.IncinerationRecipeCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;

/**
 * JEI on a client: it finds the mod's plugin by its annotation and takes the mod's resources as ingredients, the
 * incineration category and the recipes the client got.
 */
class DataEnergisticsJeiPluginTest {
    @Test
    void theModsResourcesAndItsIncinerationRecipesShowInJei() throws Exception {
        StandInLoader.start(Dist.CLIENT, "jei");
        var netherrack = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("minecraft:netherrack"), new Block(BlockBehaviour.Properties.of()));
        var recipe = new IncinerationRecipe(netherrack, Optional.empty(), List.of(
                new IncinerationIngredient(Ingredient.of(Items.BOOK), 3), new IncinerationIngredient(Ingredient.of(Items.STRING), 1)),
                List.of(new ItemStack(Items.ENCHANTED_BOOK, 2)));
        // The recipe goes into the client level's recipe manager. The recipes the plugin registers
        // come back equal to this one recipe, and the client level is the only place it was put.
        var level = new ClientLevel(Level.OVERWORLD);
        level.getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(ResourceLocation.parse("data_energistics:incineration/book"), recipe)));
        Minecraft.getInstance().level = level;

        // JEI's part: the annotated plugins from the mods' scan data, then each registration step
        var ingredients = new ArrayList<DataResourceJeiIngredient>();
        var helpers = new ArrayList<IIngredientHelper<?>>();
        var categories = new ArrayList<IRecipeCategory<?>>();
        var recipes = new HashMap<RecipeType<?>, List<?>>();
        // Annotations are compared as ASM types, so only classes marked @JeiPlugin are loaded and
        // built through their no-argument constructors.
        for (var data : ModList.get().getAllScanData()) {
            for (var annotation : data.getAnnotations()) {
                if (annotation.annotationType().equals(Type.getType(JeiPlugin.class))) {
                    var plugin = (IModPlugin) Class.forName(annotation.clazz().getClassName()).getConstructor().newInstance();
                    plugin.registerIngredients(new IModIngredientRegistration() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public <V> void register(IIngredientType<V> type, Collection<V> all, IIngredientHelper<V> helper, IIngredientRenderer<V> renderer) {
                            // The only ingredient type registered is the mod's resource type.
                            // Anything else fails at once.
                            assertSame(DataResourceJeiIngredient.TYPE, type);
                            ingredients.addAll((Collection<DataResourceJeiIngredient>) all);
                            helpers.add(helper);
                        }
                    });
                    // Categories arrive as varargs, and every one is kept in order.
                    plugin.registerCategories(recipeCategories -> categories.addAll(List.of(recipeCategories)));
                    plugin.registerRecipes(new IRecipeRegistration() {
                        @Override
                        public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
                            // Keyed by recipe type. A second call for the same type would replace
                            // the first list.
                            recipes.put(recipeType, added);
                        }
                    });
                }
            }
        }
        // the mod's own resources are ingredients of their own, named by their keys and dropped as generic stacks
        assertEquals(List.of(DataKey.of(), DataFlowKey.of(), EchoKey.of(), ExperienceKey.of(), StellarFluxKey.of()),
                ingredients.stream().map(DataResourceJeiIngredient::key).toList());
        @SuppressWarnings("unchecked")
        var helper = (IIngredientHelper<DataResourceJeiIngredient>) helpers.getFirst();
        // The helper names an ingredient by its key's id: index 2 is echo.
        assertEquals(ResourceLocation.parse("data_energistics:echo"), helper.getResourceLocation(ingredients.get(2)));
        // An ingredient converts to a generic stack of its key with an amount of 1.
        assertEquals(new GenericStack(DataKey.of(), 1), ingredients.getFirst().asGenericStack());
        // The renderer's tooltip for the last ingredient, stellar flux, is its translation key
        // followed by "1".
        assertEquals(List.of("key.data_energistics.stellar_flux", "1"), new DataResourceJeiIngredient.Renderer()
                .getTooltip(ingredients.getLast(), TooltipFlag.NORMAL).stream().map(Component::getString).toList());

        var category = (IncinerationRecipeCategory) categories.getFirst();
        assertEquals(List.of(IncinerationRecipeCategory.TYPE), categories.stream().map(IRecipeCategory::getRecipeType).toList());
        // The registered recipes are exactly the client level's one recipe, under the category's
        // type.
        assertEquals(Map.of(IncinerationRecipeCategory.TYPE, List.of(recipe)), recipes);

        var slots = new ArrayList<String>();
        // Each slot records its role, position, count and item. addItemStacks goes through
        // addItemStack, so a slot with several stacks records one line per stack.
        category.setRecipe((role, x, y) -> new IRecipeSlotBuilder() {
            @Override
            public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
                stacks.forEach(this::addItemStack);
                return this;
            }

            @Override
            public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                slots.add(role + " " + x + "," + y + " " + stack.getCount() + " " + stack.getItem());
                return this;
            }
        }, recipe, new IFocusGroup() { });
        // two inputs are centred in their column of three; the result sits on the right
        assertEquals(List.of("INPUT 10,19 3 book", "INPUT 10,37 1 string", "OUTPUT 122,26 2 enchanted_book"), slots);
        // Hovering at (60, 20) over the scene gives the same three lines as EMI, compared as plain
        // strings.
        assertEquals(List.of("block.minecraft.fire", "block.minecraft.netherrack", "recipe.data_energistics.incineration.base.not_transformed"),
                category.getTooltipStrings(recipe, new IRecipeSlotsView() { }, 60, 20).stream().map(Component::getString).toList());
        // The slots view is passed as null, and at (20, 20) the category returns before using it.
        assertEquals(List.of(), category.getTooltipStrings(recipe, null, 20, 20), "not over the scene");
    }
}
