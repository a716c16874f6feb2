package com.cyledex.data_energistics.integration.viewer.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationIngredient;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.integration.viewer.jei.recipe.incineration.IncinerationRecipeCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;

/** JEI on a client: it finds the mod's plugin by its annotation, takes the incineration category and the recipes the client got. */
class DataEnergisticsJeiPluginTest {
    @Test
    void incinerationRecipesShowInTheirCategoryWithCountedInputsAndTheSceneTooltip() throws Exception {
        StandInLoader.start(Dist.CLIENT, "jei");
        var netherrack = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("minecraft:netherrack"), new Block(BlockBehaviour.Properties.of()));
        var recipe = new IncinerationRecipe(netherrack, Optional.empty(), List.of(
                new IncinerationIngredient(Ingredient.of(Items.BOOK), 3), new IncinerationIngredient(Ingredient.of(Items.STRING), 1)),
                List.of(new ItemStack(Items.ENCHANTED_BOOK, 2)));
        var level = new ClientLevel();
        level.getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(ResourceLocation.parse("data_energistics:incineration/book"), recipe)));
        Minecraft.getInstance().level = level;

        // JEI's part: the annotated plugins from the mods' scan data, then each registration step
        var categories = new ArrayList<IRecipeCategory<?>>();
        var recipes = new HashMap<RecipeType<?>, List<?>>();
        for (var data : ModList.get().getAllScanData()) {
            for (var annotation : data.getAnnotations()) {
                if (annotation.annotationType().equals(Type.getType(JeiPlugin.class))) {
                    var plugin = (IModPlugin) Class.forName(annotation.clazz().getClassName()).getConstructor().newInstance();
                    plugin.registerCategories(recipeCategories -> categories.addAll(List.of(recipeCategories)));
                    plugin.registerRecipes(new IRecipeRegistration() {
                        @Override
                        public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
                            recipes.put(recipeType, added);
                        }
                    });
                }
            }
        }
        var category = (IncinerationRecipeCategory) categories.getFirst();
        assertEquals(List.of(IncinerationRecipeCategory.TYPE), categories.stream().map(IRecipeCategory::getRecipeType).toList());
        assertEquals(Map.of(IncinerationRecipeCategory.TYPE, List.of(recipe)), recipes);

        var slots = new ArrayList<String>();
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
        assertEquals(List.of("block.minecraft.fire", "block.minecraft.netherrack", "recipe.data_energistics.incineration.base.not_transformed"),
                category.getTooltipStrings(recipe, new IRecipeSlotsView() { }, 60, 20).stream().map(Component::getString).toList());
        assertEquals(List.of(), category.getTooltipStrings(recipe, null, 20, 20), "not over the scene");
    }
}
