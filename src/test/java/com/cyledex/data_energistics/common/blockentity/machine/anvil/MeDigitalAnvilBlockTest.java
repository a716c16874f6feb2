/*
 * Exercises the ME digital anvil in the overworld of a started server. It covers placing the anvil
 * from an upgraded item and dropping it by its loot table, falling as an entity that carries its
 * refunds and upgrades, dropping both when a landing fails, and refunding experience into a
 * powered grid. placeOwingAnvil builds the shared starting state and tick advances the level. Each
 * test gets a fresh server over the shared temporary world directory. The last test also shows
 * that a grid reporting more inserted than it was offered latches a fault, which is saved,
 * reloaded and stops further inserts.
 */
package com.cyledex.data_energistics.common.blockentity.machine.anvil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.me.Grid;
import appeng.me.ManagedGridNode;
import appeng.util.SettingsFrom;

import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.anvil.FallingDigitalAnvilEntity;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The anvil block in a level of the started mod: falling, landing, refunding and latching faults. */
class MeDigitalAnvilBlockTest {
    /**
     * Five blocks up, so an anvil here has air below it and falls unless the block beneath is
     * filled.
     */
    static final BlockPos TOP = new BlockPos(0, 5, 0);
    /**
     * Upgrade data holding only the fixed-penalty research id; the tests compare whole values
     * against it.
     */
    static final ItemResearchUpgrades UPGRADES = new ItemResearchUpgrades(ObjectList.of(DigitalAnvilUpgrade.FIXED_PENALTY.researchId()));

    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Each call builds a new server over the same world directory.
     */
    static ServerLevel newLevel() {
        return new MinecraftServer(world).overworld();
    }

    /** An anvil placed from an upgraded item at TOP, over stone at y 0, owing 55 experience. */
    static MeDigitalAnvilBlockEntity placeOwingAnvil(ServerLevel level) {
        // Stone at y 0 is the floor that a fall from TOP lands on, which leaves the anvil at y 1.
        level.setBlock(new BlockPos(0, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(TOP, DEBlocks.ME_DIGITAL_ANVIL.get().defaultBlockState(), 3);
        var host = assertInstanceOf(MeDigitalAnvilBlockEntity.class, level.getBlockEntity(TOP));
        var stack = DEItems.ME_DIGITAL_ANVIL.toStack();
        stack.set(DEDataComponents.RESEARCH_UPGRADES.get(), UPGRADES);
        // Copies the item's components, upgrades included, onto the block entity as placing from
        // the item does.
        host.applyComponentsFromItemStack(stack);
        // Queues 55 experience as owed; it stays queued until a powered grid accepts it.
        host.payment().resourceRefunds().put(ExperienceKey.of(), 55);
        return host;
    }

    static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick(() -> true);
        }
    }

    @Test
    void placedFromItsItemItKeepsItsUpgradesAndDropsThemByItsLootTable() {
        var level = newLevel();
        level.setBlock(TOP.below(), Blocks.STONE.defaultBlockState(), 3);
        var stack = DEItems.ME_DIGITAL_ANVIL.toStack();
        stack.set(DEDataComponents.RESEARCH_UPGRADES.get(), UPGRADES);
        // Uses the item on the top face of the stone below TOP, so the block is placed at TOP with
        // no player involved.
        stack.getItem().useOn(new BlockPlaceContext(level, null, InteractionHand.MAIN_HAND, stack, new BlockHitResult(Vec3.ZERO, Direction.UP, TOP.below(), false)));
        var host = assertInstanceOf(MeDigitalAnvilBlockEntity.class, level.getBlockEntity(TOP));
        assertEquals(UPGRADES, host.components().get(DEDataComponents.RESEARCH_UPGRADES.get()));
        level.destroyBlock(TOP, true);
        // The drop is the only entity in the level, so the first one is taken.
        var drop = ((ItemEntity) level.getAllEntities().getFirst()).getItem();
        assertTrue(drop.is(DEItems.ME_DIGITAL_ANVIL.get()));
        assertEquals(UPGRADES, drop.get(DEDataComponents.RESEARCH_UPGRADES.get()));
    }

    @Test
    void fallsKeepingItsDataAndLandsAsABlock() {
        var level = newLevel();
        placeOwingAnvil(level);
        // Three ticks are enough for the unsupported anvil to leave TOP and become a falling
        // entity.
        tick(level, 3);
        assertTrue(level.getBlockState(TOP).isAir());
        assertInstanceOf(FallingDigitalAnvilEntity.class, level.getAllEntities().getFirst());
        // Ten more ticks let it land on the stone at y 0.
        tick(level, 10);
        var landed = assertInstanceOf(MeDigitalAnvilBlockEntity.class, level.getBlockEntity(new BlockPos(0, 1, 0)));
        assertEquals(55, landed.payment().resourceRefunds().getLong(ExperienceKey.of()));
        assertEquals(UPGRADES, landed.components().get(DEDataComponents.RESEARCH_UPGRADES.get()));
        // Nothing was dropped on the way: the refunds rode with the block.
        assertTrue(level.getAllEntities().isEmpty());
    }

    @Test
    void aFailedLandingDropsTheUpgradedBlockAndItsRefunds() {
        var level = newLevel();
        placeOwingAnvil(level);
        tick(level, 3);
        // Stone fills the space the anvil is falling through and the one below it.
        var falling = level.getAllEntities().getFirst().blockPosition();
        level.setBlock(falling, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(falling.below(), Blocks.STONE.defaultBlockState(), 3);
        // One tick is enough for the blocked landing to turn into drops.
        tick(level, 1);
        List<ItemStack> drops = level.getAllEntities().stream().map(entity -> ((ItemEntity) entity).getItem()).toList();
        // The block item comes first, then the 55 experience wrapped as a stack item.
        assertEquals(2, drops.size());
        assertTrue(drops.get(0).is(DEItems.ME_DIGITAL_ANVIL.get()));
        assertEquals(UPGRADES, drops.get(0).get(DEDataComponents.RESEARCH_UPGRADES.get()));
        assertEquals(new GenericStack(ExperienceKey.of(), 55), GenericStack.unwrapItemStack(drops.get(1)));
    }

    @Test
    void refundsWhileOnlineAndStopsForGoodAfterAFault() {
        var level = newLevel();
        var host = placeOwingAnvil(level);
        // Support below keeps the anvil at TOP for the rest of the test.
        level.setBlock(TOP.below(), Blocks.STONE.defaultBlockState(), 3);
        var node = (ManagedGridNode) host.getMainNode();
        var grid = new Grid();
        // Offline (the grid has no power): nothing is refunded.
        node.connect(grid);
        tick(level, 1);
        assertTrue(host.payment().pending());
        // With 100 power, the next tick inserts all 55 experience and clears the pending state.
        grid.getEnergyService().injectPower(100, Actionable.MODULATE);
        tick(level, 1);
        assertFalse(host.payment().pending());
        assertEquals(55, grid.getStorageService().getInventory().extract(ExperienceKey.of(), 100, Actionable.SIMULATE, IActionSource.empty()));

        // A grid that claims to take more than it was given faults the anvil, which then never calls it again.
        var calls = new AtomicInteger();
        MEStorage broken = new MEStorage() {
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                calls.incrementAndGet();
                // Reports one more than it was offered, which the anvil treats as a fault.
                return amount + 1;
            }
        };
        // BrokenGrid reuses the powered grid's energy service, so the anvil stays online and only
        // the storage misbehaves.
        node.connect(new BrokenGrid(() -> broken, grid.getEnergyService()));
        host.payment().resourceRefunds().put(ExperienceKey.of(), 5);
        // Three ticks pass, yet calls stays at 1: after the first faulty insert the anvil stops
        // trying.
        tick(level, 3);
        assertTrue(host.faulted());
        assertEquals(1, calls.get());
        // The fault flag is written under anvil_faulted, and the remaining 5 experience stays
        // owed, so both survive the reload below.
        var tag = host.saveWithoutMetadata(RegistryAccess.EMPTY);
        assertTrue(tag.getBoolean("anvil_faulted"));
        var reloaded = new MeDigitalAnvilBlockEntity(TOP, host.getBlockState());
        reloaded.loadWithComponents(tag, RegistryAccess.EMPTY);
        assertTrue(reloaded.faulted());
        assertEquals(5, reloaded.payment().resourceRefunds().getLong(ExperienceKey.of()));

        // Dismantling carries the research to the item; a memory card does not.
        var dismantled = DataComponentMap.builder();
        host.exportSettings(SettingsFrom.DISMANTLE_ITEM, dismantled, null);
        assertEquals(UPGRADES, dismantled.build().get(DEDataComponents.RESEARCH_UPGRADES.get()));
        var card = DataComponentMap.builder();
        host.exportSettings(SettingsFrom.MEMORY_CARD, card, null);
        assertFalse(card.build().has(DEDataComponents.RESEARCH_UPGRADES.get()));
    }

    /**
     * The record components serve as the two IGrid accessors. Asking for crafting throws, so the
     * test fails if the refund path touches it.
     */
    record BrokenGrid(IStorageService getStorageService, IEnergyService getEnergyService) implements IGrid {
        @Override
        public ICraftingService getCraftingService() {
            throw new UnsupportedOperationException();
        }
    }
}
