/*
 * Builds a processing pattern with three input slots (two string, an empty slot, one book) and one
 * enchanted-book output, then checks how per-slot match modes and recipe metadata are written into
 * that encoded stack. `TerminalProcessingMatching` collects the modes from `set` calls and writes
 * them with `apply`. `EncodedPatternMatching.modes` reads them back as one character per slot.
 * `EncodedPatternRecipeReference` stores and reads the recipe type and id. All tests share one
 * server level, created once, because `apply` needs it to check item tags.
 */
package com.cyledex.data_energistics.common.crafting.pattern.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.pattern.EncodedCraftingPattern;

import com.cyledex.data_energistics.api.crafting.matching.ProcessingMatchMode;
import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalProcessingMatching;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Match modes and the recorded recipe type change what an encoded processing pattern holds. */
class EncodedPatternMatchingTest {
    /**
     * The recipe type that is written beside `RECIPE` when the toggle is on, and compared with
     * what `get` returns.
     */
    static final ResourceLocation SMELTING = ResourceLocation.parse("minecraft:smelting");
    static final ResourceLocation RECIPE = ResourceLocation.parse("mod:smelting/book");
    /**
     * Static so that the single server started in `start` serves every test in the class.
     */
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        // The loader has to be running before the `MinecraftServer` is built on the next line.
        StandInLoader.start(Dist.DEDICATED_SERVER);
        level = new MinecraftServer(world).overworld();
        // Only string gets a tag here, so TAG mode works on slot 0, while the untagged book and
        // enchanted book make TAG mode fail.
        Items.STRING.builtInRegistryHolder().bindTags(List.of(TagKey.create(Registries.ITEM, ResourceLocation.parse("c:strings"))));
    }

    /**
     * Each call encodes a new stack, so tests can change one stack and compare it with a fresh
     * one. The `null` entry leaves input slot 1 empty.
     */
    static ItemStack processing() {
        return PatternDetailsHelper.encodeProcessingPattern(
                Arrays.asList(new GenericStack(AEItemKey.of(Items.STRING), 2), null, new GenericStack(AEItemKey.of(Items.BOOK), 1)),
                List.of(new GenericStack(AEItemKey.of(Items.ENCHANTED_BOOK), 1)));
    }

    @Test
    void matchModesAndTheRecipeTypeToggleChangeTheEncodedPattern() {
        // The player terminal keeps the modes the player picked per slot and writes them when it encodes.
        var changes = new int[1];
        // The listener counts every change, which lets the test check how many times the terminal
        // reported one.
        var matching = new TerminalProcessingMatching(() -> changes[0]++);
        matching.set(false, 0, ProcessingMatchMode.TAG);
        matching.set(false, 2, ProcessingMatchMode.ID);
        matching.set(true, 0, ProcessingMatchMode.ID);
        var pattern = processing();
        // `apply` returns true because every mode fits its slot: TAG on the tagged string and ID
        // on the book.
        assertTrue(matching.apply(level, pattern));
        // The three `set` calls above leave the count at 3.
        assertEquals(3, changes[0]);
        // Inputs are written per slot. Slot 0 with TAG gives '2', empty slot 1 keeps the default
        // '0', and slot 2 with ID gives '1', which makes "201".
        assertEquals("201", EncodedPatternMatching.modes(AEItemKey.of(pattern)));
        // The `true` overload reads the output modes, where output slot 0 was set to ID.
        assertEquals("1", EncodedPatternMatching.modes(AEItemKey.of(pattern), true));
        matching.clear();
        assertTrue(matching.apply(level, pattern));
        // After `clear`, applying writes no modes at all, not a row of '0' characters.
        assertEquals("", EncodedPatternMatching.modes(AEItemKey.of(pattern)));
        // The cleared stack equals a freshly encoded pattern, so clearing removes every trace of
        // match data from the item.
        assertEquals(AEItemKey.of(processing()), AEItemKey.of(pattern));

        // With a recipe type given, `get` returns both the type and the id.
        EncodedPatternRecipeReference.applyProcessingRecipeMetadata(pattern, SMELTING, RECIPE);
        assertEquals(new EncodedPatternRecipeReference(SMELTING, RECIPE), EncodedPatternRecipeReference.get(pattern));
        // With the toggle off only the recipe id is kept, and the pattern names no recipe type.
        EncodedPatternRecipeReference.applyProcessingRecipeMetadata(pattern, null, RECIPE);
        // Passing a null type drops the type, so `get` finds no full reference even though the id
        // is still stored.
        assertNull(EncodedPatternRecipeReference.get(pattern));
        assertEquals(RECIPE, EncodedPatternRecipeReference.getProcessingRecipeId(pattern));

        var crafting = new ItemStack(Items.BOOK);
        // A crafting pattern component that holds `RECIPE` as its recipe id.
        crafting.set(AEComponents.ENCODED_CRAFTING_PATTERN, new EncodedCraftingPattern(java.util.List.of(), ItemStack.EMPTY, RECIPE, false, false));
        // For crafting patterns `get` supplies the crafting recipe type itself, although none was
        // stored.
        assertEquals(new EncodedPatternRecipeReference(ResourceLocation.parse("minecraft:crafting"), RECIPE),
                EncodedPatternRecipeReference.get(crafting));
    }

    @Test
    void tagModeNeedsATaggedItemAndModesMustBeKnown() {
        var pattern = processing();
        // The book in input slot 2 has no tag, and slot 1 is empty.
        assertFalse(EncodedPatternMatching.apply(level, pattern, "002", ""));
        // TAG on the empty slot 1 also fails.
        assertFalse(EncodedPatternMatching.apply(level, pattern, "02", ""));
        // The output string sets TAG on the enchanted book, which was given no tag either.
        assertFalse(EncodedPatternMatching.apply(level, pattern, "", "2"));
        // Modes past the pattern's slots are dropped.
        assertTrue(EncodedPatternMatching.apply(level, pattern, "0000000000", "01"));
        // Default modes are not stored, so both reads come back empty.
        assertEquals("", EncodedPatternMatching.modes(AEItemKey.of(pattern), true));
        assertEquals("", EncodedPatternMatching.modes(AEItemKey.of(pattern)));
        // A character that names no mode throws instead of returning false.
        assertThrows(IllegalArgumentException.class, () -> EncodedPatternMatching.apply(level, pattern, "3", ""));
        // Patterns that are not processing patterns keep no modes.
        var crafting = new ItemStack(Items.BOOK);
        // A stack without a processing pattern returns true here, yet, as the next line shows,
        // nothing is written to it.
        assertTrue(EncodedPatternMatching.apply(level, crafting, "2", "2"));
        assertEquals("", EncodedPatternMatching.modes(AEItemKey.of(crafting)));
    }
}
