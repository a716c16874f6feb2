/*
 * Checks placing and breaking multi-block area planes with the mod started as a dedicated server.
 * place fakes a click on a block face and calls the item's useOn with no player. A successful
 * placement puts the plane block one step out from the clicked face and segment blocks at the
 * positions PlaneLayout gives for that facing. Breaking any segment removes every cell and drops a
 * single item. Blocked cells or the build-height limit make placement fail without using up the
 * stack. The creative tab listing of plane items is checked as well.
 */
package com.cyledex.data_energistics.common.plane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.block.plane.AreaPlaneBlock;
import com.cyledex.data_energistics.common.block.plane.AreaPlaneSegmentBlock;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DECreativeTabs;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;
import com.cyledex.data_energistics.common.plane.structure.AreaPlaneStructure;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Placing and breaking the plane's face, with the mod started as on a dedicated server. */
class AreaPlaneStructureTest {
    /**
     * The stone block the planes are placed against.
     */
    private static final BlockPos WALL = new BlockPos(0, 64, 0);

    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Each call starts a new server in the given directory. The helper is shared with
     * AreaPlaneUiTest.
     */
    static ServerLevel level(Path world) {
        return new MinecraftServer(world).overworld();
    }

    static InteractionResult place(ServerLevel level, ItemStack stack, BlockPos clicked, Direction face) {
        // The hit carries the clicked block and face. The context is built with a null player, so
        // placement has no placer.
        var hit = new BlockHitResult(Vec3.ZERO, face, clicked, false);
        return stack.getItem().useOn(new BlockPlaceContext(level, null, InteractionHand.MAIN_HAND, stack, hit));
    }

    @Test
    void placingFormsTheFaceAndBreakingAPartTakesItDown() {
        var level = level(world);
        level.setBlockAndUpdate(WALL, Blocks.STONE.defaultBlockState());
        var stack = DEItems.LARGE_FORMATION_PLANE.toStack();

        // A consuming result means the plane was placed.
        assertTrue(place(level, stack, WALL, Direction.EAST).consumesAction());
        var center = WALL.relative(Direction.EAST);
        // The layout is rebuilt from the placed block's variant and facing, so the expected
        // segment positions come from the same rules placement used.
        var layout = new PlaneLayout(DEBlocks.LARGE_FORMATION_PLANE.get().getVariant(), Direction.EAST);
        assertEquals(Direction.EAST, level.getBlockState(center).getValue(AreaPlaneBlock.FACING));
        assertEquals(AreaPlaneStructure.Integrity.COMPLETE, AreaPlaneStructure.integrity(level, center, layout));
        var corner = layout.bodyPosition(center, 0);
        // Slot 0 of the body is the corner segment, stored as SEGMENT 6, and center recovers the
        // plane's centre from that value and the segment's position.
        assertEquals(6, level.getBlockState(corner).getValue(AreaPlaneSegmentBlock.SEGMENT));
        assertEquals(center, AreaPlaneSegmentBlock.center(corner, level.getBlockState(corner)));
        // The single item in the stack is used up.
        assertTrue(stack.isEmpty());

        level.destroyBlock(corner, true);
        // Breaking one corner has to clear all nine body cells, including the centre.
        for (int slot = 0; slot < 9; slot++) {
            assertTrue(level.getBlockState(layout.bodyPosition(center, slot)).isAir(), "cell " + slot);
        }
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(center).inflate(1));
        // Only one item entity lies within a block of the centre, so the whole face drops as a
        // single plane item.
        assertEquals(1, drops.size());
        assertSame(DEItems.LARGE_FORMATION_PLANE.get(), drops.get(0).getItem().getItem());
    }

    @Test
    void aBlockedCellRefusesThePlacementAndTakesNothing() {
        var level = level(world);
        level.setBlockAndUpdate(WALL, Blocks.STONE.defaultBlockState());
        // The top-left cell of an upward 5x5 plane, seen from above: two west, two north.
        var blocked = WALL.above().relative(Direction.WEST, 2).relative(Direction.NORTH, 2);
        level.setBlockAndUpdate(blocked, Blocks.STONE.defaultBlockState());
        var stack = DEItems.EXTREMELY_LARGE_ANNIHILATION_PLANE.toStack();

        // One blocked cell is enough to refuse the whole placement.
        assertEquals(InteractionResult.FAIL, place(level, stack, WALL, Direction.UP));
        // Nothing is placed, not even the centre block.
        assertTrue(level.getBlockState(WALL.above()).isAir());
        // On failure the stack keeps its one item.
        assertEquals(1, stack.getCount());
        // Outside the build height the face can't stand either.
        var top = new BlockPos(0, level.getMaxBuildHeight() - 2, 0);
        level.setBlockAndUpdate(top, Blocks.STONE.defaultBlockState());
        // The same unused stack is tried again, this time against a block two below the build
        // limit.
        assertEquals(InteractionResult.FAIL, place(level, stack, top, Direction.NORTH));
    }

    @Test
    void annihilationPlanesAlsoListASilkTouchCopy() {
        // Display items exist only after buildContents has run with display parameters and a
        // registry lookup.
        DECreativeTabs.MAIN.get().buildContents(new CreativeModeTab.ItemDisplayParameters(null, false, VanillaRegistries.createLookup()));
        var planes = DECreativeTabs.MAIN.get().getDisplayItems().stream()
                .filter(stack -> stack.is(DEItems.LARGE_ANNIHILATION_PLANE.get())).toList();
        // The large annihilation plane is listed twice: first plain, then a copy with exactly one
        // enchantment.
        assertEquals(2, planes.size());
        assertTrue(planes.get(0).getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty());
        assertEquals(1, planes.get(1).get(DataComponents.ENCHANTMENTS).size());
        // The formation plane is listed once and cannot take enchantments.
        assertEquals(1, DECreativeTabs.MAIN.get().getDisplayItems().stream()
                .filter(stack -> stack.is(DEItems.LARGE_FORMATION_PLANE.get())).count());
        assertFalse(DEItems.LARGE_FORMATION_PLANE.get().isEnchantable(DEItems.LARGE_FORMATION_PLANE.toStack()));
    }
}
