/*
 * Checks that BotanicalBreweryPatternEncoding.complete turns a partly encoded brewery processing
 * pattern into a full one. The test registers four items and builds a recipe whose matches demands
 * exactly vial, wart and sugar in that order. complete gets the level, the recipe holder and a
 * pattern stack, and returns a new stack or null. The shared helper
 * BotaniaPatternEncoding.appendMissing is also tested directly, with a slot limit.
 */
package com.cyledex.data_energistics.integration.magic.botania.packaged;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedProcessingPattern;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vazkii.botania.api.brew.BrewContainer;
import vazkii.botania.api.recipe.BotanicalBreweryRecipe;
import vazkii.botania.api.recipe.ProcessingRecipeInput;

/** A brewery pattern encoded with only some inputs and its brewed result, completed as a packaged pattern needs it. */
class BotanicalBreweryPatternEncodingTest {
    /**
     * The recipe's getOutput tells containers apart by item, and this type lets the vial also
     * count as a BrewContainer.
     */
    private static final class Vial extends Item implements BrewContainer {
        Vial() {
            super(new Item.Properties());
        }
    }

    /**
     * These are registered during static initialisation, before any AEItemKey.of call in the tests
     * builds keys from them.
     */
    private static final Item VIAL = register("botania:vial", new Vial());
    private static final Item WART = register("minecraft:nether_wart", new Item(new Item.Properties()));
    private static final Item SUGAR = register("minecraft:sugar", new Item(new Item.Properties()));
    private static final Item BREWED = register("botania:brewed_vial", new Item(new Item.Properties()));

    /** Wart and sugar brew into a vial; nothing else holds the brew. */
    private static final BotanicalBreweryRecipe SPEED = new BotanicalBreweryRecipe() {
        public ItemStack getOutput(ItemStack container) {
            return container.is(VIAL) ? new ItemStack(BREWED) : ItemStack.EMPTY;
        }

        public NonNullList<Ingredient> getIngredients() {
            return NonNullList.copyOf(List.of(Ingredient.of(WART), Ingredient.of(SUGAR)));
        }

        public boolean matches(ProcessingRecipeInput input, Level level) {
            // This is order-sensitive and takes exactly three items, so a completed pattern passes
            // only if its inputs end up in the order vial, wart, sugar, or if complete reorders
            // them before matching.
            return input.size() == 3 && input.getItem(0).is(VIAL) && input.getItem(1).is(WART) && input.getItem(2).is(SUGAR);
        }

        public ItemStack assemble(ProcessingRecipeInput input, HolderLookup.Provider registries) { return getOutput(input.getItem(0)); }
        public boolean canCraftInDimensions(int width, int height) { return true; }
        public ItemStack getResultItem(HolderLookup.Provider registries) { return new ItemStack(BREWED); }
        public RecipeSerializer<?> getSerializer() { throw new UnsupportedOperationException(); }
        public RecipeType<?> getType() { throw new UnsupportedOperationException(); }
    };

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse(id), item);
    }

    /**
     * The pattern lives as an ENCODED_PROCESSING_PATTERN component on a plain string stack. Its
     * outputs are always one brewed vial followed by a null slot, and the given inputs are kept as
     * a sparse list, nulls included.
     */
    private static ItemStack pattern(GenericStack... inputs) {
        var stack = new ItemStack(Items.STRING);
        stack.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(
                Arrays.asList(inputs), Arrays.asList(new GenericStack(AEItemKey.of(BREWED), 1), null)));
        return stack;
    }

    private static GenericStack stack(Item item, long amount) {
        return new GenericStack(AEItemKey.of(item), amount);
    }

    @Test
    void containerAndMissingIngredientsAreAppendedAfterWhatWasEncoded(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var holder = new RecipeHolder<>(ResourceLocation.parse("botania:brew/speed"), SPEED);
        // Only one wart is encoded, and two null slots are left for complete to fill.
        var encoded = pattern(stack(WART, 1), null, null);

        var completed = BotanicalBreweryPatternEncoding.complete(level, holder, encoded);

        var result = completed.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        // The encoded wart stays first, and the container and the sugar the recipe still lacks
        // take the two null slots after it.
        assertEquals(Arrays.asList(stack(WART, 1), stack(VIAL, 1), stack(SUGAR, 1)), result.sparseInputs());
        assertEquals(Arrays.asList(stack(BREWED, 1), null), result.sparseOutputs());
        // complete wrote its result to another stack, since the input stack's component still
        // shows the wart and two nulls.
        assertEquals(Arrays.asList(stack(WART, 1), null, null), encoded.get(AEComponents.ENCODED_PROCESSING_PATTERN).sparseInputs(),
                "the caller's pattern is left as it was");
    }

    @Test
    void aPatternTheRecipeCannotMakeIsNotCompleted(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var holder = new RecipeHolder<>(ResourceLocation.parse("botania:brew/speed"), SPEED);

        // The recipe takes one wart per ingredient slot, so two wart in one stack cannot be
        // matched, and complete gives null.
        assertNull(BotanicalBreweryPatternEncoding.complete(level, holder, pattern(stack(WART, 2))), "more wart than the brew takes");
        assertNull(BotanicalBreweryPatternEncoding.complete(level, holder, pattern(stack(Items.BOOK, 1))), "an item the brew does not take");
        // appendMissing compares what was encoded against the full input list (vial, wart, sugar).
        // Wart is already there, so vial and sugar are appended after it, for three entries within
        // a limit of 3.
        assertEquals(Arrays.asList(stack(WART, 1), stack(VIAL, 1), stack(SUGAR, 1)), BotaniaPatternEncoding.appendMissing(
                List.of(stack(WART, 1)), List.of(new ItemStack(VIAL), new ItemStack(WART), new ItemStack(SUGAR)), 3));
        // The same completion needs three slots, and with a limit of 2 the result is null rather
        // than a cut-off list.
        assertNull(BotaniaPatternEncoding.appendMissing(
                List.of(stack(WART, 1)), List.of(new ItemStack(VIAL), new ItemStack(WART), new ItemStack(SUGAR)), 2), "no room left");
    }
}
