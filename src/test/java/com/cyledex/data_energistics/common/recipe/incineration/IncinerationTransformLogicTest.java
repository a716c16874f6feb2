/*
 * Tests fire-based incineration recipes end to end, from loaded recipe data through one server
 * tick to the items and base block that remain. Each test builds a server on a temporary world and
 * loads recipe data with TestData.pack. It then places a base block under a fire block, drops item
 * entities into the fire, ticks once and checks which entities were removed, what results appeared
 * and whether the base changed. The blocks registered in start are shared by every test, so they
 * must exist before any server is created.
 */
package com.cyledex.data_energistics.common.recipe.incineration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.TestData;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Items thrown into fire over a recipe's base block, ticked by a stand-in server that loaded the mod's recipes. */
class IncinerationTransformLogicTest {
    private static Block netherrack;
    private static Block soulSand;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // Registers plain blocks under the vanilla ids, so recipes that name netherrack or soul
        // sand resolve to these exact instances; the assertSame checks on the base block compare
        // against them.
        netherrack = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("minecraft:netherrack"), new Block(BlockBehaviour.Properties.of()));
        soulSand = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("minecraft:soul_sand"), new Block(BlockBehaviour.Properties.of()));
    }

    private static List<ItemEntity> items(ServerLevel level, BlockPos fire) {
        // The fire block's box grown by 2 on every side gives a 5x5x5 region, and the always-true
        // filter returns every item entity in it, results and leftovers alike, in the order the
        // level lists them.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(fire).inflate(2), item -> true);
    }

    private static ItemEntity drop(ServerLevel level, BlockPos fire, ItemStack stack) {
        // Centred in x and z and 0.1 above the fire block's floor, so the entity starts inside the
        // fire.
        var item = new ItemEntity(level, fire.getX() + 0.5, fire.getY() + 0.1, fire.getZ() + 0.5, stack);
        level.addFreshEntity(item);
        return item;
    }

    @Test
    void itemsInFireOverTheBaseBecomeTheResults(@TempDir Path world) {
        var server = new MinecraftServer(world);
        // An empty map adds no files, so only the mod's own recipes load; the test relies on one
        // for netherrack that takes a book and two strings and gives an enchanted book.
        server.reloadResources(TestData.pack(Map.of()));
        var level = server.overworld();
        var fire = new BlockPos(0, 1, 0);
        level.setBlock(fire.below(), netherrack.defaultBlockState(), 3);
        level.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);

        var book = drop(level, fire, new ItemStack(Items.BOOK));
        drop(level, fire, new ItemStack(Items.STRING, 1));
        // A book and one string match no recipe, so both entities survive the tick.
        server.tickServer(() -> true);
        assertEquals(2, items(level, fire).size(), "one string is short of the recipe");

        var strings = drop(level, fire, new ItemStack(Items.STRING, 3));
        server.tickServer(() -> true);
        assertTrue(book.isRemoved());
        var left = items(level, fire);
        assertEquals(2, left.size());
        // Two strings are consumed in entity order: the one-item entity is used up and removed,
        // then one item comes from the three-stack, which survives and is listed first.
        assertSame(strings, left.getFirst(), "the first string entity is used up, then one of these three");
        // 3 - 1 = 2 strings stay on the surviving entity.
        assertEquals(2, strings.getItem().getCount());
        var result = left.get(1);
        assertTrue(ItemStack.matches(new ItemStack(Items.ENCHANTED_BOOK), result.getItem()));
        assertTrue(result.hasPickUpDelay());
        // With the fire at z = 0 the result sits at z = -0.5, on the north edge of the fire block.
        assertEquals(fire.getZ() - 0.5, result.getZ(), 1e-9, "the result lands in the air beside the fire, to the north");
        // This recipe has no transform_block, so the base block is left as it was.
        assertSame(netherrack, level.getBlockState(fire.below()).getBlock());
    }

    @Test
    void theBaseBlockTransformsAndAReloadRefreshesTheRecipes(@TempDir Path world) {
        var server = new MinecraftServer(world);
        server.reloadResources(TestData.pack(Map.of()));
        var level = server.overworld();
        var fire = new BlockPos(5, 1, 5);
        level.setBlock(fire.below(), soulSand.defaultBlockState(), 3);
        level.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        var book = drop(level, fire, new ItemStack(Items.BOOK));
        server.tickServer(() -> true);
        assertFalse(book.isRemoved(), "no recipe stands on soul sand yet");

        // The reload replaces the recipe set while the book entity stays in the fire; it is
        // matched on the next tick. transform_block turns the soul sand base into netherrack once
        // the recipe fires.
        server.reloadResources(TestData.pack(Map.of("example:recipe/soul_book.json", """
                {"type": "data_energistics:incineration", "block": "minecraft:soul_sand", "transform_block": "minecraft:netherrack",
                 "ingredients": [{"ingredient": {"item": "minecraft:book"}}], "results": [{"id": "minecraft:string", "count": 4}]}""")));
        server.tickServer(() -> true);
        assertTrue(book.isRemoved());
        assertSame(netherrack, level.getBlockState(fire.below()).getBlock());
        // The only item entity left is the result, holding all 4 strings in one stack.
        assertEquals(4, items(level, fire).getFirst().getItem().getCount());
    }

    @Test
    void anItemFillsTheOnlyIngredientItFitsWhenABroaderOneIsListedFirst(@TempDir Path world) {
        var server = new MinecraftServer(world);
        // The first ingredient accepts a book or a string, the second only a book. Filling each
        // ingredient with the first item that fits would give the book to the first and leave the
        // string unmatched, so the test expects the book to go to the second ingredient and the
        // string to the first.
        server.reloadResources(TestData.pack(Map.of("example:recipe/broad_first.json", """
                {"type": "data_energistics:incineration", "block": "minecraft:soul_sand",
                 "ingredients": [{"ingredient": [{"item": "minecraft:book"}, {"item": "minecraft:string"}]}, {"ingredient": {"item": "minecraft:book"}}],
                 "results": [{"id": "minecraft:enchanted_book"}]}""")));
        var level = server.overworld();
        var fire = new BlockPos(5, 1, 5);
        level.setBlock(fire.below(), soulSand.defaultBlockState(), 3);
        level.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        var book = drop(level, fire, new ItemStack(Items.BOOK));
        var string = drop(level, fire, new ItemStack(Items.STRING));
        server.tickServer(() -> true);
        assertTrue(book.isRemoved() && string.isRemoved());
        assertTrue(ItemStack.matches(new ItemStack(Items.ENCHANTED_BOOK), items(level, fire).getFirst().getItem()));
    }
}
