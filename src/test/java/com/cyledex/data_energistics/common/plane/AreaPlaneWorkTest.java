/*
 * Drives real area planes on a server level through placement, grid power and ticking, then checks
 * the blocks, fluids and item entities they leave in the world and the amounts left in the grid's
 * storage. Every test builds its plane with plane(), which puts a stone wall down and places the
 * plane item against one of its faces. Most tests then power the grid with powered() and fill it
 * with store(). The helpers tick() and stored() advance the world and read storage back without
 * changing it. A class-wide break-event listener reads the static cancelBreaks flag, so any test
 * that sets the flag must clear it again.
 */
package com.cyledex.data_energistics.common.plane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.core.definitions.AEItems;
import appeng.me.helpers.MachineSource;
import appeng.util.SettingsFrom;

import com.cyledex.data_energistics.common.block.plane.AreaPlaneBlock;
import com.cyledex.data_energistics.common.blockentity.plane.AreaPlaneBlockEntity;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.plane.configuration.PlanePlacementMode;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Formation and annihilation planes at work on a stand-in level and grid. */
class AreaPlaneWorkTest {
    private static final BlockPos WALL = new BlockPos(0, 64, 0);
    private static final AEItemKey STONE = AEItemKey.of(Items.STONE);
    private static final AEFluidKey WATER = AEFluidKey.of(Fluids.WATER);
    /**
     * Read by the break-event listener on every block break; it stays set only inside the
     * try/finally of the filter test, so no other test sees cancelled breaks.
     */
    private static boolean cancelBreaks;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // The listener is registered once for the whole class and copies the flag into every break
        // event, so clearing the flag turns cancelling off without removing the listener.
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, event -> event.setCanceled(cancelBreaks));
    }

    @TempDir
    Path world;
    private ServerLevel level;

    @BeforeEach
    void level() {
        // A fresh level in a per-test temporary folder, so blocks and entities placed by one test
        // never reach another.
        level = AreaPlaneStructureTest.level(world);
    }

    /**
     * Places a stone wall first so the plane has a solid face to attach to, then places the item
     * against that face. The block entity is looked up one step out from the wall in the chosen
     * direction, which is where a successful placement put it.
     */
    private AreaPlaneBlockEntity plane(ItemStack item, BlockPos wall, Direction face) {
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        // The assertion stops the test at the placement itself, rather than failing later on a
        // missing block entity.
        assertTrue(AreaPlaneStructureTest.place(level, item, wall, face).consumesAction());
        return (AreaPlaneBlockEntity) level.getBlockEntity(wall.relative(face));
    }

    private static IGrid powered(AreaPlaneBlockEntity plane) {
        var grid = plane.getMainNode().getGrid();
        // A million units is far more than any test here spends, so power never limits the work
        // unless a test withholds it on purpose.
        grid.getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        return grid;
    }

    private static void store(IGrid grid, AEKey key, long amount) {
        // Inserts with MODULATE, so the amount really enters the network inventory before the
        // plane's first run.
        grid.getStorageService().getInventory().insert(key, amount, Actionable.MODULATE, new MachineSource(() -> null));
    }

    private static long stored(IGrid grid, AEKey key) {
        // A SIMULATE extract of Long.MAX_VALUE reports the whole stored amount of the key without
        // removing any of it, so this check can be repeated.
        return grid.getStorageService().getInventory().extract(key, Long.MAX_VALUE, Actionable.SIMULATE, new MachineSource(() -> null));
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The supplier always answers true, so each call runs a full level tick with no time
            // budget cutting it short.
            level.tick(() -> true);
        }
    }

    @Test
    void formationPlacesBlocksFluidsAndFloatingItemsFromTheNetwork() {
        var plane = plane(DEItems.LARGE_FORMATION_PLANE.toStack(), WALL, Direction.EAST);
        var grid = powered(plane);
        store(grid, STONE, 10);
        store(grid, WATER, 1000);
        var layout = plane.layout();
        // Filter slot indices name cells of the plane's face; layout.targetPosition turns slot 13,
        // 22 or 0 into the world position in front of that cell.
        plane.getConfiguration().setFilter(13, new ItemStack(Items.STONE));
        plane.getConfiguration().setFilter(22, WATER.wrapForDisplayOrFilter());
        plane.getConfiguration().setFilter(0, new ItemStack(Items.STONE));
        // Switching slot 0 to ITEM mode makes the plane drop a floating stone there instead of
        // setting a block.
        plane.getConfiguration().setMode(0, PlanePlacementMode.ITEM);
        // Injecting power has already made the grid node active, and the block state shows this
        // before any tick runs.
        assertTrue(level.getBlockState(plane.getBlockPos()).getValue(AreaPlaneBlock.ACTIVE));

        // The plane's first run comes on the fifth tick, so after four ticks the target cell is
        // still empty.
        tick(4);
        assertTrue(level.getBlockState(layout.targetPosition(plane.getBlockPos(), 13)).isAir());
        tick(1);
        assertSame(Blocks.STONE, level.getBlockState(layout.targetPosition(plane.getBlockPos(), 13)).getBlock());
        assertSame(Blocks.WATER, level.getBlockState(layout.targetPosition(plane.getBlockPos(), 22)).getBlock());
        var floating = level.getEntitiesOfClass(ItemEntity.class, new AABB(layout.targetPosition(plane.getBlockPos(), 0)).inflate(0.5));
        assertEquals(1, floating.size());
        // The floating item drifts at 0.1 along +x, the east direction the plane faces.
        assertEquals(0.1, floating.get(0).getDeltaMovement().x());
        // Ten stone went in; one became a block and one became the floating item, which leaves 8.
        assertEquals(8, stored(grid, STONE));
        // Placing one water block used up the whole 1000 that was stored.
        assertEquals(0, stored(grid, WATER));
    }

    @Test
    void anUnloadedPartSkipsTheRunWithoutBreakingThePlane() {
        var plane = plane(DEItems.LARGE_FORMATION_PLANE.toStack(), WALL, Direction.EAST);
        var grid = powered(plane);
        store(grid, STONE, 1);
        plane.getConfiguration().setFilter(13, new ItemStack(Items.STONE));
        // The face spans z = -1..1, so its north row lies in chunk (0, -1).
        level.getChunkSource().unload(0, -1);
        // With part of the face in an unloaded chunk, the whole run is skipped: the target cell,
        // although its own chunk is loaded, stays air.
        tick(5);
        assertTrue(level.getBlockState(plane.layout().targetPosition(plane.getBlockPos(), 13)).isAir());
        // The plane block entity is still the same object, so the skipped run neither removed nor
        // replaced it.
        assertSame(plane, level.getBlockEntity(plane.getBlockPos()));
        // Passing true loads the chunk again, and the next run can now go ahead.
        level.getChunkSource().getChunk(0, -1, true);
        tick(5);
        assertSame(Blocks.STONE, level.getBlockState(plane.layout().targetPosition(plane.getBlockPos(), 13)).getBlock());
    }

    @Test
    void annihilationTakesItemsFluidsAndBlocksIntoTheNetwork() {
        var plane = plane(DEItems.LARGE_ANNIHILATION_PLANE.toStack(), WALL, Direction.UP);
        var grid = powered(plane);
        var layout = plane.layout();
        // Slots 4, 0 and 8 are three different cells above the upward face; one holds a block, one
        // a fluid source and one an item entity.
        var block = layout.targetPosition(plane.getBlockPos(), 4);
        var fluid = layout.targetPosition(plane.getBlockPos(), 0);
        var item = layout.targetPosition(plane.getBlockPos(), 8);
        level.setBlockAndUpdate(block, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(fluid, Blocks.WATER.defaultBlockState());
        // The item is spawned 0.2 above the cell's floor, so it starts inside the target cell.
        level.addFreshEntity(new ItemEntity(level, item.getX() + 0.5, item.getY() + 0.2, item.getZ() + 0.5, new ItemStack(Items.STRING, 3)));

        tick(5);
        assertTrue(level.getBlockState(block).isAir());
        assertTrue(level.getBlockState(fluid).isAir());
        assertEquals(1, stored(grid, STONE));
        // One water source block enters the grid as 1000 units of water.
        assertEquals(1000, stored(grid, WATER));
        assertEquals(3, stored(grid, AEItemKey.of(Items.STRING)));
        // The inflated box reaches past the cell, so this shows the string entity was taken in
        // whole rather than pushed aside.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(item).inflate(2)).isEmpty());
    }

    @Test
    void annihilationKeepsWhatItsFilterRefusesACancelledBreakAndWhatPowerCantPay() {
        var plane = plane(DEItems.LARGE_ANNIHILATION_PLANE.toStack(), WALL, Direction.UP);
        var layout = plane.layout();
        var block = layout.targetPosition(plane.getBlockPos(), 4);
        level.setBlockAndUpdate(block, Blocks.STONE.defaultBlockState());
        // Unpowered, the node is inactive and nothing happens.
        tick(5);
        assertSame(Blocks.STONE, level.getBlockState(block).getBlock());
        // The grid exists even while the node is inactive, so power can be injected into it
        // directly.
        var grid = plane.getMainNode().getGrid();
        // Breaking stone costs its hardness plus one, and one more per dropped item: 3.5 is too little.
        grid.getEnergyService().injectPower(3.4, Actionable.MODULATE);
        // With too little power for the break, the stone stays, and no partial work is done.
        tick(5);
        assertSame(Blocks.STONE, level.getBlockState(block).getBlock());
        grid.getEnergyService().injectPower(1_000, Actionable.MODULATE);
        // A filter that names only string refuses stone, so the block survives even with plenty of
        // power.
        plane.getConfiguration().setFilter(0, new ItemStack(Items.STRING));
        tick(5);
        assertSame(Blocks.STONE, level.getBlockState(block).getBlock());
        // Stone is now allowed through slot 1, so only the cancelled break event keeps the block
        // in place on this run.
        plane.getConfiguration().setFilter(1, new ItemStack(Items.STONE));
        cancelBreaks = true;
        try {
            tick(5);
        } finally {
            cancelBreaks = false;
        }
        assertSame(Blocks.STONE, level.getBlockState(block).getBlock());
        // With nothing left in the way, the next run breaks the stone and stores its single drop.
        tick(5);
        assertTrue(level.getBlockState(block).isAir());
        assertEquals(1, stored(grid, STONE));
    }

    @Test
    void anUpwardPlaneAtTheTopMakesSkyDust() {
        // A wall two below the build limit puts the plane on the top buildable layer facing up,
        // with nothing placeable above it.
        var plane = plane(DEItems.LARGE_ANNIHILATION_PLANE.toStack(), new BlockPos(0, level.getMaxBuildHeight() - 2, 0), Direction.UP);
        var grid = powered(plane);
        // After 195 ticks no sky dust has been produced yet; the first one appears by tick 200.
        tick(195);
        assertEquals(0, stored(grid, AEItemKey.of(AEItems.SKY_DUST)));
        tick(5);
        assertEquals(1, stored(grid, AEItemKey.of(AEItems.SKY_DUST)));
    }

    @Test
    void settingsTravelOnTheItemAndThroughSavedData() {
        // The vanilla registry lookup supplies a real silk touch holder and serves the save and
        // load below.
        var registries = VanillaRegistries.createLookup();
        var silkTouch = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        silkTouch.set(registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
        var item = DEItems.LARGE_ANNIHILATION_PLANE.toStack();
        item.set(DataComponents.ENCHANTMENTS, silkTouch.toImmutable());
        var source = plane(DEItems.LARGE_ANNIHILATION_PLANE.toStack(), WALL, Direction.UP);
        source.getConfiguration().setFilter(3, new ItemStack(Items.STONE));
        // The source plane's configuration is copied onto the item as a data component, beside the
        // enchantment, so that placement must read both back.
        item.set(DEDataComponents.AREA_PLANE_CONFIGURATION.get(), source.getConfiguration().snapshot());

        // Placed away from the first plane, so the two plane blocks do not touch.
        var placed = plane(item, new BlockPos(20, 64, 0), Direction.UP);
        assertEquals(STONE, placed.getConfiguration().filters().get(3));
        assertEquals(1, placed.getEnchantments().size());

        // Dismantled, an annihilation plane hands both back to its item; a memory card takes the configuration only.
        var dismantled = DataComponentMap.builder();
        // DISMANTLE_ITEM export returns the enchantments along with the configuration.
        placed.exportSettings(SettingsFrom.DISMANTLE_ITEM, dismantled, null);
        assertEquals(silkTouch.toImmutable(), dismantled.build().get(DataComponents.ENCHANTMENTS));
        var card = DataComponentMap.builder();
        placed.exportSettings(SettingsFrom.MEMORY_CARD, card, null);
        // MEMORY_CARD export leaves the enchantments out but still carries the configuration
        // snapshot.
        assertNull(card.build().get(DataComponents.ENCHANTMENTS));
        assertEquals(placed.getConfiguration().snapshot(), card.build().get(DEDataComponents.AREA_PLANE_CONFIGURATION.get()));

        // A full save and load into a new block entity must keep the configuration, the
        // enchantments and the unfaulted state.
        var tag = placed.saveWithoutMetadata(registries);
        var loaded = new AreaPlaneBlockEntity(placed.getBlockPos(), placed.getBlockState());
        loaded.loadWithComponents(tag, registries);
        assertEquals(placed.getConfiguration().snapshot(), loaded.getConfiguration().snapshot());
        assertEquals(placed.getEnchantments(), loaded.getEnchantments());
        assertFalse(loaded.isFaulted());

        var malformed = new CompoundTag();
        // A string where plane_faulted is expected makes loading throw IllegalStateException.
        malformed.put("plane_faulted", StringTag.valueOf("yes"));
        assertThrows(IllegalStateException.class, () -> loaded.loadWithComponents(malformed, registries));
        // After the failed load, the block entity still answers with a PlaneLayout.
        assertInstanceOf(PlaneLayout.class, loaded.layout());
    }
}
