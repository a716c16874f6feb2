/*
 * Runs EMI's plugin discovery by hand on a client. Every class marked @EmiEntrypoint in the mods'
 * scan data is built with its no-argument constructor and given a recording EmiRegistry. The
 * registry's recipe manager holds one incineration recipe. The test then checks the category, the
 * drag-and-drop screen class, the recipe's inputs, its widget layout and the tooltip over its
 * scene.
 */
package com.cyledex.data_energistics.integration.viewer.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationIngredient;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.TooltipWidget;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;

/** EMI on a client: it finds the mod's plugin by its annotation, which adds the incineration category and its recipes. */
class DataEnergisticsEmiPluginTest {
    @Test
    void incinerationRecipesShowWithCountedInputsTheSceneTooltipAndTheirResults() throws Exception {
        // The client loader is started with the emi mod loaded, so its scan data includes the
        // entrypoint annotation.
        StandInLoader.start(Dist.CLIENT, "emi");
        // The block the recipe uses must be registered so its translation key can appear in the
        // tooltip.
        var netherrack = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("minecraft:netherrack"), new Block(BlockBehaviour.Properties.of()));
        // One ingredient accepts a book or a string, with a count of 3, and the result is 2
        // enchanted books.
        var recipe = new IncinerationRecipe(netherrack, Optional.empty(), List.of(
                new IncinerationIngredient(Ingredient.of(Items.BOOK, Items.STRING), 3)), List.of(new ItemStack(Items.ENCHANTED_BOOK, 2)));
        var recipes = new RecipeManager(RegistryAccess.EMPTY);
        recipes.replaceRecipes(List.of(new RecipeHolder<>(ResourceLocation.parse("data_energistics:incineration/book"), recipe)));

        // EMI's part: the annotated plugins from the mods' scan data, each handed the registry
        var categories = new ArrayList<EmiRecipeCategory>();
        var added = new ArrayList<EmiRecipe>();
        var drops = new ArrayList<Class<?>>();
        // Annotations are matched by their ASM type, so the plugin class is found in scan data and
        // is only loaded and built when it matches.
        for (var data : ModList.get().getAllScanData()) {
            for (var annotation : data.getAnnotations()) {
                if (annotation.annotationType().equals(Type.getType(EmiEntrypoint.class))) {
                    ((EmiPlugin) Class.forName(annotation.clazz().getClassName()).getConstructor().newInstance()).register(new EmiRegistry() {
                        public RecipeManager getRecipeManager() { return recipes; }
                        public void addCategory(EmiRecipeCategory category) { categories.add(category); }
                        public void addRecipe(EmiRecipe emiRecipe) { added.add(emiRecipe); }
                        public <T extends Screen> void addDragDropHandler(Class<T> screens, EmiDragDropHandler<T> handler) { drops.add(screens); }
                    });
                }
            }
        }
        // Exactly one category is added, and it is the plugin's shared INCINERATION instance.
        assertEquals(List.of(DataEnergisticsEmiPlugin.INCINERATION), categories);
        assertEquals(List.of(Screen.class), drops, "the terminal overlay takes drops on every screen");
        var shown = added.getFirst();
        assertSame(DataEnergisticsEmiPlugin.INCINERATION, shown.getCategory());
        assertEquals(ResourceLocation.parse("data_energistics:incineration/book"), shown.getId());
        // The single ingredient expands to one stack per accepted item, and each carries the
        // ingredient's count of 3.
        assertEquals(List.of("3 book", "3 string"), shown.getInputs().getFirst().getEmiStacks().stream()
                .map(stack -> stack.getAmount() + " " + stack.getItemStack().getItem()).toList(), "either item, three of it");

        // The holder keeps every widget in the order the recipe added it and returns it unchanged,
        // as callers may chain on it.
        var widgets = new ArrayList<Widget>();
        shown.addWidgets(new WidgetHolder() {
            public <T extends Widget> T add(T widget) {
                widgets.add(widget);
                return widget;
            }
        });
        var slots = widgets.stream().filter(SlotWidget.class::isInstance).map(SlotWidget.class::cast).toList();
        // Input slot at (10, 28) and result slot at (122, 26). These are the same result position
        // and middle row that the JEI category uses.
        assertEquals(List.of("10,28", "122,26"), slots.stream().map(slot -> slot.getX() + "," + slot.getY()).toList());
        // The result slot carries the output's count of 2.
        assertEquals(2, ((EmiStack) slots.getLast().getStack()).getAmount());
        // The result slot is tied back to the recipe.
        assertSame(shown, slots.getLast().getRecipe(), "the result slot belongs to the recipe");
        var tooltip = widgets.stream().filter(TooltipWidget.class::isInstance).map(TooltipWidget.class::cast).findFirst().orElseThrow();
        // Hovering at (60, 20) inside the scene lists the fire, the recipe's block and the
        // not_transformed line, compared as their plain strings.
        assertEquals(List.of("block.minecraft.fire", "block.minecraft.netherrack", "recipe.data_energistics.incineration.base.not_transformed"),
                tooltip.getTooltip(60, 20).stream().map(Component::getString).toList());
        // At (20, 20) the mouse is off the scene, and no tooltip is shown.
        assertEquals(List.of(), tooltip.getTooltip(20, 20));
    }
}
