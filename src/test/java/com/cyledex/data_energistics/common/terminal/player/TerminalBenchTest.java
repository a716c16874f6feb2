/*
 * Tests the terminal's bench pages against recipes installed on a test server. The crafting page
 * pulls missing ingredients from a linked network, the stonecutting page cuts the selected recipe,
 * and pattern encoding takes a blank pattern from the network and can be imported into a fresh
 * state. start sets TerminalPlayerStateTest.server, so the shared player() and link() helpers run
 * against this server and its recipes. Each test builds its own player, grid link and
 * TerminalPlayerState with a no-op change callback. It then drives the workstation and checks the
 * returned message strings, the cursor and the network counts.
 */
package com.cyledex.data_energistics.common.terminal.player;

import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.BOOK;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.STONE;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.STRING;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.link;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;

import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalPatternImport;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalPatternEncoding;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalSlotActions;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkstation;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The terminal's bench pages and pattern encoding on the vanilla recipes of a stand-in server. */
class TerminalBenchTest {
    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // The shared field must be assigned before any test calls player() or link(), because both
        // read TerminalPlayerStateTest.server.
        var server = TerminalPlayerStateTest.server = new MinecraftServer(world);
        NonNullList<Ingredient> book = NonNullList.create();
        book.add(Ingredient.of(Items.STONE));
        book.add(Ingredient.of(Items.STRING));
        // Installs one shapeless book made from stone plus string, and two stonecutter recipes on
        // stone that give 2 string or 1 book. The stonecutting test expects exactly these two
        // stone recipes and expects index 1 to be the book cut.
        server.getRecipeManager().replaceRecipes(List.of(
                new RecipeHolder<>(ResourceLocation.parse("test:book"), new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.BOOK), book)),
                new RecipeHolder<>(ResourceLocation.parse("test:cut_a"), new StonecutterRecipe("", Ingredient.of(Items.STONE), new ItemStack(Items.STRING, 2))),
                new RecipeHolder<>(ResourceLocation.parse("test:cut_b"), new StonecutterRecipe("", Ingredient.of(Items.STONE), new ItemStack(Items.BOOK)))));
    }

    /**
     * Builds the tag that TerminalSlotActions.physical reads: the workspace page, the inventory
     * name and the slot index that was clicked.
     */
    static CompoundTag click(String workspace, String inventory, int index) {
        var data = new CompoundTag();
        data.putString("workspace", workspace);
        data.putString("inventory", inventory);
        data.putInt("index", index);
        return data;
    }

    @Test
    void craftingPagePullsMissingIngredientsFromTheNetwork() {
        var player = player();
        var connection = link(player, new Grid());
        var state = new TerminalPlayerState(() -> {});
        connection.storage().insert(STRING, 5, Actionable.MODULATE, connection.source());
        player.containerMenu.setCarried(new ItemStack(Items.STONE));
        // An empty message means the click succeeded: the carried stone goes into crafting input 0
        // and the cursor is left empty.
        assertEquals("", TerminalSlotActions.physical(player, state, click("crafting", "inputs", 0), connection));
        assertTrue(player.containerMenu.getCarried().isEmpty());
        // Input 1 holds only a string template, so the string itself must come from the network
        // when the craft is taken.
        state.work().patternInputs.set(1, new GenericStack(STRING, 1));

        assertEquals("crafted", TerminalWorkstation.take(player, state, connection, false).message());
        assertEquals(Items.BOOK, player.containerMenu.getCarried().getItem());
        // The network started with 5 string and the craft pulled 1, leaving 4.
        assertEquals(4, connection.storage().getAvailableStacks().get(STRING));
        assertTrue(player.getRecipeBook().contains(ResourceLocation.parse("test:book")));

        // The used stone is remembered as a template; the network has none, so AE2 is asked to craft it.
        var shortage = TerminalWorkstation.take(player, state, connection, false);
        assertEquals("missing_inputs", shortage.message());
        assertEquals(STONE, shortage.missing().getFirst().what());
        // The cursor still holds the single book from the first craft, so the failed take neither
        // crafted nor consumed anything.
        assertEquals(1, player.containerMenu.getCarried().getCount());
    }

    @Test
    void stonecuttingPageCutsTheChosenRecipe() {
        var player = player();
        var connection = link(player, new Grid());
        var state = new TerminalPlayerState(() -> {});
        state.workspace(TerminalWorkspace.STONECUTTING);
        state.work().inputs.setItem(0, new ItemStack(Items.STONE, 3));
        var snapshot = new CompoundTag();
        TerminalWorkstation.snapshot(player, state, snapshot);
        // The stone in input 0 matches both stonecutter recipes, so the snapshot reports 2
        // choices.
        assertEquals(2, snapshot.getInt("recipe_count"));

        state.work().recipeIndex(1);
        assertEquals("crafted", TerminalWorkstation.take(player, state, connection, false).message());
        assertEquals(Items.BOOK, player.containerMenu.getCarried().getItem());
        // One of the 3 stones was consumed for the book.
        assertEquals(2, state.work().inputs.getItem(0).getCount());
        // The cursor holds another item, so the cut has nowhere to go.
        state.work().recipeIndex(0);
        // The cursor already holds a book, so the 2 string from cut 0 cannot be placed there.
        assertEquals("inventory_full", TerminalWorkstation.take(player, state, connection, false).message());
        // The failed cut leaves the stone count at 2, so inputs are only consumed when the output
        // has somewhere to go.
        assertEquals(2, state.work().inputs.getItem(0).getCount());
    }

    @Test
    void encodesAPatternFromANetworkBlankAndImportsItBack() {
        var player = player();
        var connection = link(player, new Grid());
        var state = new TerminalPlayerState(() -> {});
        state.work().patternInputs.set(0, new GenericStack(STONE, 1));
        state.work().patternInputs.set(1, new GenericStack(STRING, 1));
        // The network holds no blank pattern yet, and a null connection reports offline before any
        // encoding is tried.
        assertEquals("missing_pattern", TerminalPatternEncoding.commit(player, state, connection));
        assertEquals("offline", TerminalPatternEncoding.commit(player, state, null));

        var blank = AEItemKey.of(AEItems.BLANK_PATTERN);
        connection.storage().insert(blank, 1, Actionable.MODULATE, connection.source());
        // Encoding consumes the one blank from the network, which drops its count to 0, and places
        // a crafting pattern in pattern slot 0. The empty return ledger shows that nothing was
        // left owed to the network.
        assertEquals("encoded", TerminalPatternEncoding.commit(player, state, connection));
        var pattern = state.work().patterns.getItem(0);
        assertTrue(AEItems.CRAFTING_PATTERN.is(pattern));
        assertEquals(0, connection.storage().getAvailableStacks().get(blank));
        assertTrue(state.returns().frequencies().isEmpty());

        var imported = new TerminalPlayerState(() -> {});
        imported.workspace(TerminalWorkspace.STONECUTTING);
        // Importing into a state on the stonecutting page switches it to crafting and restores the
        // inputs and the matched recipe id.
        assertEquals("", TerminalPatternImport.apply(player, imported, pattern, connection, false));
        assertEquals(TerminalWorkspace.CRAFTING, imported.workspace());
        assertEquals(STRING, imported.work().patternInputs.get(1).what());
        assertEquals(ResourceLocation.parse("test:book"), imported.work().context().recipeId());

        // With no recipe left the pattern goes back to the network as a blank one.
        state.work().patternInputs.set(0, new GenericStack(BOOK, 1));
        // Stone plus book matches no recipe. The existing pattern is taken out of slot 0 and a
        // blank goes back to the network, so its count returns to 1.
        assertEquals("invalid_recipe", TerminalPatternEncoding.commit(player, state, connection));
        assertTrue(state.work().patterns.isEmpty());
        assertEquals(1, connection.storage().getAvailableStacks().get(blank));
    }
}
