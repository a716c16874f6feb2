/*
 * Parses incineration recipes from JSON through the codec of the serializer registered as
 * data_energistics:incineration, checks how a parsed recipe matches a block and counted items, and
 * sends it through the serializer's stream codec. The netherrack block registered once before the
 * test gives the JSON's block id an instance to compare by identity. read turns JSON into a recipe
 * or null, and the network check reuses the recipe parsed earlier in the same test.
 */
package com.cyledex.data_energistics.api.recipe.incineration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DERecipes;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An incineration recipe read from its data file by the serializer the mod registers, and sent over the network. */
class IncinerationRecipeTest {
    private static Block netherrack;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // Registers a plain block under minecraft:netherrack so the recipes' "block" field
        // resolves, and so the decoded recipe can be checked against this exact instance.
        netherrack = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("minecraft:netherrack"),
                new Block(BlockBehaviour.Properties.of()));
    }

    private static <T> T read(String json) {
        var serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse("data_energistics:incineration"));
        @SuppressWarnings("unchecked")
        var codec = ((IncinerationRecipeSerializer) serializer).codec().codec();
        // A parse error becomes null, while an exception thrown during parsing passes out of read;
        // T is left to the caller, which lets the result be assigned straight to an
        // IncinerationRecipe.
        return (T) codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result().orElse(null);
    }

    @Test
    void dataFileRecipeMatchesCountedItemsOnItsBlockAndSurvivesTheNetwork() {
        // the recipe manager skips a recipe whose reading throws
        assertThrows(IllegalArgumentException.class, () -> read("""
                {"block": "minecraft:netherrack", "transform_block": "minecraft:air",
                 "ingredients": [{"ingredient": {"item": "minecraft:book"}}], "results": [{"id": "minecraft:book"}]}"""));

        IncinerationRecipe recipe = read("""
                {"block": "minecraft:netherrack",
                 "ingredients": [{"ingredient": {"item": "minecraft:book"}, "count": 2}, {"ingredient": [{"item": "minecraft:string"}]}],
                 "results": [{"id": "minecraft:enchanted_book"}]}""");
        assertSame(DERecipes.INCINERATION_TYPE.get(), recipe.getType());
        var base = netherrack.defaultBlockState();
        // The items come in another order than the recipe's ingredients, string first, and the two
        // books meet the count of 2; the level argument is null here.
        assertTrue(recipe.matches(new IncinerationRecipeInput(base, List.of(new ItemStack(Items.STRING), new ItemStack(Items.BOOK, 2))), null));
        // One book against a count of 2 does not match.
        assertFalse(recipe.matches(new IncinerationRecipeInput(base, List.of(new ItemStack(Items.STRING), new ItemStack(Items.BOOK))), null));
        // The right items on air instead of netherrack fail on the block.
        assertFalse(recipe.matches(new IncinerationRecipeInput(Blocks.AIR.defaultBlockState(),
                List.of(new ItemStack(Items.STRING), new ItemStack(Items.BOOK, 2))), null));
        // An empty ingredient list is a parse error rather than an exception, so read gives null.
        assertNull(read("""
                {"block": "minecraft:netherrack", "ingredients": [], "results": [{"id": "minecraft:book"}]}"""), "no ingredients");

        // Encodes into and decodes from the same buffer, a round trip built with an empty registry
        // access.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        DERecipes.INCINERATION_SERIALIZER.get().streamCodec().encode(buffer, recipe);
        var received = DERecipes.INCINERATION_SERIALIZER.get().streamCodec().decode(buffer);
        assertSame(netherrack, received.getBaseBlock());
        // No transform_block in the JSON decodes to an empty Optional.
        assertEquals(Optional.empty(), received.getTransformedBlock());
        assertEquals(2, received.getItemInputs().getFirst().count());
        assertTrue(received.getItemInputs().getFirst().ingredient().test(new ItemStack(Items.BOOK)));
        assertTrue(ItemStack.matches(new ItemStack(Items.ENCHANTED_BOOK), received.getResults().getFirst()));
    }
}
