/*
 * Checks that the recipe-type mappings offered through GuideME's RecipeTypeMappingSupplier service
 * turn incineration and stonecutter recipe holders into recipe boxes of the expected shape.
 * start() runs once before any test, starts the loader on the client dist, and gathers every
 * supplier's factories into the shared static MAPPINGS map keyed by recipe type. Each test then
 * looks up its recipe type there and applies the factory to a freshly built holder. The
 * incineration test goes furthest: it checks the title, icon, five-part row and counted inputs,
 * then lays the box out, reads the scene's bounds and tooltip, and renders it to confirm the pose
 * stack is restored.
 */
package com.cyledex.data_energistics.integration.guide.guideme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationIngredient;
import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.integration.guide.guideme.client.IncinerationGuideFireIcon;
import com.cyledex.data_energistics.integration.guide.guideme.client.IncinerationGuideScene;

import guideme.compiler.tags.RecipeTypeMappingSupplier;
import guideme.document.LytRect;
import guideme.document.block.LytBlock;
import guideme.document.block.LytGuiSprite;
import guideme.document.block.LytHBox;
import guideme.document.block.LytSlotGrid;
import guideme.document.block.recipes.LytStandardRecipeBox;
import guideme.document.interaction.TextTooltip;
import guideme.layout.LayoutContext;
import guideme.render.RenderContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GuideME compiling a guide on a client: it finds the mod's recipe mappings and shows incineration and stonecutter recipes. */
class IncinerationGuideRecipeMappingsTest {
    /**
     * Filled only by start() and read by both tests, so it must be populated before any lookup; a
     * later supplier that registers the same type replaces the earlier factory, because put
     * overwrites.
     */
    private static final Map<RecipeType<?>, Function<RecipeHolder<?>, LytBlock>> MAPPINGS = new HashMap<>();

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() throws Exception {
        // The client dist is used because the scene and fire icon the incineration factory builds
        // are client classes.
        StandInLoader.start(Dist.CLIENT);
        for (RecipeTypeMappingSupplier supplier : ServiceLoader.load(RecipeTypeMappingSupplier.class)) {
            supplier.collect(new RecipeTypeMappingSupplier.RecipeTypeMappings() {
                @Override
                public <T extends Recipe<C>, C extends RecipeInput> void add(RecipeType<T> type, Function<RecipeHolder<T>, LytBlock> factory) {
                    // The unchecked cast widens each factory to accept any holder; it holds only
                    // because a factory is applied solely to holders of the type it was stored
                    // under.
                    MAPPINGS.put(type, holder -> factory.apply((RecipeHolder<T>) holder));
                }
            });
        }
    }

    @Test
    void incinerationRecipeIsARowOfCountedInputsSceneAndResults() {
        // Registers a netherrack block under the vanilla id so the base block has a registry name;
        // the tooltip's block.minecraft.netherrack line is derived from it.
        var netherrack = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("minecraft:netherrack"), new Block(BlockBehaviour.Properties.of()));
        // One ingredient that accepts a book or string, needed three at a time, and a result of
        // two enchanted books.
        var recipe = new IncinerationRecipe(netherrack, Optional.empty(),
                List.of(new IncinerationIngredient(Ingredient.of(Items.BOOK, Items.STRING), 3)), List.of(new ItemStack(Items.ENCHANTED_BOOK, 2)));
        var holder = new RecipeHolder<>(ResourceLocation.parse("data_energistics:incineration/enchanting"), recipe);

        // assertInstanceOf both checks the class and returns the block cast to it, so the box
        // accessors can be called directly.
        var box = assertInstanceOf(LytStandardRecipeBox.class, MAPPINGS.get(DERecipes.INCINERATION_TYPE.get()).apply(holder));
        // The title comes back as the translation key itself.
        assertEquals("recipe.data_energistics.incineration.action", box.getTitle());
        assertInstanceOf(IncinerationGuideFireIcon.class, box.getIcon());
        var row = assertInstanceOf(LytHBox.class, box.getBody());
        var parts = row.getChildren();
        // Expected order: input grid, arrow sprite, scene, second arrow sprite, result grid.
        assertEquals(List.of(LytSlotGrid.class, LytGuiSprite.class, IncinerationGuideScene.class, LytGuiSprite.class, LytSlotGrid.class),
                parts.stream().map(Object::getClass).toList());
        // The single input slot holds every item the ingredient matches, each stack already
        // carrying the required count of 3.
        var inputs = ((LytSlotGrid) parts.getFirst()).getIngredient(0, 0).getItems();
        assertEquals(List.of("3 book", "3 string"), Arrays.stream(inputs).map(stack -> stack.getCount() + " " + stack.getItem()).toList(),
                "each item the input takes, shown with the count it needs");
        assertEquals(2, ((LytSlotGrid) parts.getLast()).getIngredient(0, 0).getItems()[0].getCount());

        // laid out as one row, the scene is 32 by 50 beside the 24-pixel arrow
        box.layout(new LayoutContext(), 0, 0, 300);
        var scene = (IncinerationGuideScene) parts.get(2);
        // x = 18 + 2 + 24 + 2 = 46: an 18-pixel slot grid, a 2-pixel gap, the 24-pixel arrow and
        // another 2-pixel gap; the row starts 18 down.
        assertEquals(new LytRect(18 + 2 + 24 + 2, 18, 32, 50), scene.getBounds());
        // The point (50, 40) lies inside the scene's bounds, which span x 46 to 78 and y 18 to 68.
        var tooltip = (TextTooltip) scene.getTooltip(50, 40).orElseThrow();
        // Three lines in order: the fire, the base block, and the transformation note.
        assertEquals(List.of("block.minecraft.fire", "block.minecraft.netherrack", "recipe.data_energistics.incineration.base.not_transformed"),
                tooltip.lines().stream().map(Component::getString).toList());
        var graphics = new GuiGraphics();
        scene.render(new RenderContext(graphics, new LytRect(0, 0, 300, 300)));
        // A fresh GuiGraphics starts at the identity matrix, so equality shows every push inside
        // render was matched by a pop.
        assertEquals(new Matrix4f(), graphics.pose().last().pose(), "the scene leaves the pose as it found it");
    }

    @Test
    void stonecutterRecipeIsItsInputAnArrowAndItsResult() {
        // An empty group, one book as input and four string as the result.
        var recipe = new StonecutterRecipe("", Ingredient.of(Items.BOOK), new ItemStack(Items.STRING, 4));
        var holder = new RecipeHolder<>(ResourceLocation.parse("minecraft:string_from_book"), recipe);

        // The vanilla stonecutting type is mapped by the same suppliers.
        var box = assertInstanceOf(LytStandardRecipeBox.class, MAPPINGS.get(RecipeType.STONECUTTING).apply(holder));
        assertEquals("container.stonecutter", box.getTitle());
        var parts = assertInstanceOf(LytHBox.class, box.getBody()).getChildren();
        // Only three parts: there is no scene between the input and the result.
        assertEquals(List.of(LytSlotGrid.class, LytGuiSprite.class, LytSlotGrid.class), parts.stream().map(Object::getClass).toList());
        assertEquals(Items.BOOK, ((LytSlotGrid) parts.getFirst()).getIngredient(0, 0).getItems()[0].getItem());
        assertEquals(4, ((LytSlotGrid) parts.getLast()).getIngredient(0, 0).getItems()[0].getCount());
    }
}
