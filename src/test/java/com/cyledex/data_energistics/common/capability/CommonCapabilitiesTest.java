/*
 * Checks the capabilities registered at start through real levels: no capability lists the same
 * target twice, each machine answers the right query at a position, and side rules hold. place()
 * puts a block at one shared position and hands back its block entity, so each placement replaces
 * the previous machine. The adaptive pattern provider takes returns only unsided or from a face it
 * pushes to. The cable bus asks only the part on the queried face, and the tower's FE capability
 * reflects the energy held in its block entity.
 */
package com.cyledex.data_energistics.common.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;

import com.cyledex.data_energistics.common.blockentity.machine.DataExtractorBlockEntity;
import com.cyledex.data_energistics.common.blockentity.patternprovider.AdaptivePatternProviderBlockEntity;
import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumInterfaceBlockEntity;
import com.cyledex.data_energistics.common.blockentity.tower.DataDistributionTowerBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The capabilities the start registers for the registrar's classes in the build, and the side rules they keep. */
class CommonCapabilitiesTest {
    static final BlockPos POS = new BlockPos(0, 64, 0);

    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Placing at POS replaces whatever the previous call put there, so only the latest block
     * entity exists.
     */
    static <T> T place(ServerLevel level, Block block, Class<T> type) {
        level.setBlock(POS, block.defaultBlockState(), 3);
        return assertInstanceOf(type, level.getBlockEntity(POS));
    }

    @Test
    void eachCapabilityIsRegisteredOnceAndAnswersOnALevel() {
        var registered = StandInLoader.capabilities().registered();
        // A target list holding a duplicate would shrink in the HashSet and fail the check, naming
        // the capability.
        registered.forEach((capability, targets) -> assertEquals(targets.size(), new HashSet<>(targets).size(), capability));
        assertTrue(registered.get("block ae2:crankable").contains(AEBlocks.CONTROLLER.id()));
        assertTrue(registered.get("block neoforge:energy").contains(DEBlocks.DATA_DISTRIBUTION_TOWER.getId()));
        var level = new MinecraftServer(world).overworld();

        // Only Object is asked for, since just the handlers found at this position are checked.
        place(level, DEBlocks.DIGITAL_SUPPLY_INTERFACE.get(), Object.class);
        assertNotNull(level.getCapability(Capabilities.ItemHandler.BLOCK, POS, Direction.UP));
        assertNotNull(level.getCapability(Capabilities.FluidHandler.BLOCK, POS, Direction.UP));
        var extractor = place(level, DEBlocks.DATA_EXTRACTOR.get(), DataExtractorBlockEntity.class);
        // Two pickaxes are offered to slot 0 from above; the check is that the extractor's weapon
        // is now a diamond pickaxe, not the count.
        level.getCapability(Capabilities.ItemHandler.BLOCK, POS, Direction.UP).insertItem(0, new ItemStack(Items.DIAMOND_PICKAXE, 2), false);
        assertEquals(Items.DIAMOND_PICKAXE, extractor.getWeapon().getItem());
        var sanctumInterface = place(level, DEBlocks.DATA_SANCTUM_INTERFACE.get(), DataSanctumInterfaceBlockEntity.class);
        assertSame(sanctumInterface.getInterfaceLogic().getStorage(), level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, POS, Direction.UP));
        var tower = place(level, DEBlocks.DATA_DISTRIBUTION_TOWER.get(), DataDistributionTowerBlockEntity.class);
        // The host lookup at the tower's position returns the block entity itself, with no side
        // given.
        assertSame(tower, level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, POS, null));
        level.setBlock(POS, AEBlocks.CONTROLLER.block().defaultBlockState(), 3);
        // Two queries on the same face return different objects, so the controller builds a new
        // crankable on each query.
        assertNotSame(level.getCapability(AECapabilities.CRANKABLE, POS, Direction.UP), level.getCapability(AECapabilities.CRANKABLE, POS, Direction.UP));
    }

    @Test
    void adaptiveProviderTakesReturnsOnlyUnsidedOrFromAFaceItPushesTo() {
        var level = new MinecraftServer(world).overworld();
        level.setBlock(POS, DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get().defaultBlockState(), 3);
        // An anonymous subclass fixes the pushed-to faces at north alone and replaces the block
        // entity the placement made.
        var provider = new AdaptivePatternProviderBlockEntity(POS, level.getBlockState(POS)) {
            @Override
            public EnumSet<Direction> getTargets() {
                return EnumSet.of(Direction.NORTH);
            }
        };
        level.setBlockEntity(provider);
        var returns = provider.getLogic().getReturnInv();
        // North is a face it pushes to and null means unsided; both give the same return inventory
        // and a fluid handler.
        for (Direction side : new Direction[] {Direction.NORTH, null}) {
            assertSame(returns, level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, POS, side));
            assertNotNull(level.getCapability(Capabilities.FluidHandler.BLOCK, POS, side));
        }
        // South is not a target, so none of the three handlers exist there.
        assertNull(level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, POS, Direction.SOUTH));
        assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, POS, Direction.SOUTH));
        assertNull(level.getCapability(Capabilities.FluidHandler.BLOCK, POS, Direction.SOUTH));
        // All five strings are accepted and land as one stack of 5 in slot 0 of the return
        // inventory.
        var rest = level.getCapability(Capabilities.ItemHandler.BLOCK, POS, Direction.NORTH).insertItem(0, new ItemStack(Items.STRING, 5), false);
        assertTrue(rest.isEmpty());
        assertEquals(new GenericStack(AEItemKey.of(Items.STRING), 5), returns.getStack(0));
    }

    @Test
    void theCableBusAsksOnlyThePartOnTheQueriedSide() {
        var level = new MinecraftServer(world).overworld();
        var bus = place(level, AEBlocks.CABLE_BUS.block(), CableBusBlockEntity.class);
        // The provider part faces north and the sanctum interface part faces south on the same
        // bus.
        var provider = bus.addPart(DEItems.ADAPTIVE_PATTERN_PROVIDER_PART.get(), Direction.NORTH, null);
        var sanctumInterface = bus.addPart(DEItems.DATA_SANCTUM_INTERFACE_PART.get(), Direction.SOUTH, null);

        level.getCapability(Capabilities.FluidHandler.BLOCK, POS, Direction.NORTH)
                .fill(new FluidStack(Fluids.WATER, 250), IFluidHandler.FluidAction.EXECUTE);
        // The 250 of water filled from the north reaches the provider part's return inventory as a
        // stack of amount 250.
        assertEquals(250, provider.getLogic().getReturnInv().getStack(0).amount());
        assertSame(provider.getLogic().getReturnInv(), level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, POS, Direction.NORTH));
        assertSame(sanctumInterface.getInterfaceLogic().getStorage(), level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, POS, Direction.SOUTH));
        // another part, or no part, on the queried side: no handler
        assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, POS, Direction.SOUTH));
        // East holds no part, so the bus offers nothing there for either query.
        assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, POS, Direction.EAST));
        assertNull(level.getCapability(AECapabilities.GENERIC_INTERNAL_INV, POS, Direction.EAST));
    }

    @Test
    void towerEnergyIsWhatWaitsInTheBlockEntityAtItsBase() {
        var level = new MinecraftServer(world).overworld();
        var tower = place(level, DEBlocks.DATA_DISTRIBUTION_TOWER.get(), DataDistributionTowerBlockEntity.class);
        var saved = new CompoundTag();
        // The tag holds only the held-back amount, loaded straight into the tower placed in the
        // level.
        saved.putLong("quarantined_fe", 500);
        tower.loadTag(saved, RegistryAccess.EMPTY);

        var energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, POS, Direction.UP);
        assertEquals(500, energy.getEnergyStored());
        assertFalse(energy.canReceive());
        // Extracting 200 through the capability takes it from the tower's held energy: 500 - 200 =
        // 300.
        assertEquals(200, energy.extractEnergy(200, false));
        assertEquals(300, tower.quarantinedFe());
        level.removeBlockEntity(POS);
        // The block still stands but its block entity is gone, and so is the energy capability, so
        // it rests on the block entity.
        assertNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, POS, Direction.UP));
    }
}
