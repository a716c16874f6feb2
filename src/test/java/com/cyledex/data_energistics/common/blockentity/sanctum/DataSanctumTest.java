/*
 * Places a data sanctum core in a fresh server level and checks the whole multiblock in one pass.
 * Placing the core raises a port block above it, and grid cables reach the core's node only
 * through that port. The core itself offers FE and a return inventory, and both survive a save and
 * load into a new block entity. Breaking the port removes the core. All steps share one level and
 * one block entity, so the energy and slot 3 are filled before saving and the port is broken last.
 */
package com.cyledex.data_energistics.common.blockentity.sanctum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.block.sanctum.DataSanctumBlock;
import com.cyledex.data_energistics.common.data.DEBlocks;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data sanctum placed in a level of the started server. */
class DataSanctumTest {
    /**
     * The core sits at y 1, so the port it raises is at (0, 2, 0).
     */
    static final BlockPos CORE = new BlockPos(0, 1, 0);
    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        // Started once for the class, on the dedicated-server side, before any server or level is
        // made.
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    @Test
    void theCoreRaisesItsPortWhichJoinsTheNetworkAndTheCoreKeepsEnergyAndReturns() throws Exception {
        ServerLevel level = new MinecraftServer(world.resolve("a")).overworld();
        level.setBlock(CORE, DEBlocks.DATA_SANCTUM.get().defaultBlockState(), 3);
        var port = CORE.above();
        assertTrue(DataSanctumBlockEntity.isNetworkPortPart(level.getBlockState(port)));
        var sanctum = assertInstanceOf(DataSanctumBlockEntity.class, level.getBlockEntity(CORE));
        // The port is a block state only; no block entity sits there, so anything asked of the
        // port must be answered on the core's behalf.
        assertNull(level.getBlockEntity(port));

        // Cables join at the port only, reaching the core's node, which shows the sanctum.
        var host = AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(level, port, null, null, null);
        // Asked through the port for the up face, the host hands back the very node the core owns.
        assertSame(sanctum.getMainNode().getNode(), host.getGridNode(Direction.UP));
        assertNull(AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(level, CORE, null, null, null));
        assertEquals(AEItemKey.of(DEBlocks.DATA_SANCTUM.get()), sanctum.getMainNode().getNode().getVisualRepresentation());

        var energy = Capabilities.EnergyStorage.BLOCK.getCapability(level, CORE, null, null, Direction.NORTH);
        // The core starts empty, so offering Integer.MAX_VALUE fills it exactly to ENERGY_CAPACITY
        // and no more.
        assertEquals(DataSanctumBlockEntity.ENERGY_CAPACITY, energy.receiveEnergy(Integer.MAX_VALUE, false));
        var returns = AECapabilities.GENERIC_INTERNAL_INV.getCapability(level, CORE, null, null, null);
        assertSame(sanctum.getReturnInventory(), returns);
        sanctum.getReturnInventory().setStack(3, new GenericStack(AEItemKey.of(Items.STRING), 5));

        // Saved and loaded back into a fresh core.
        var saved = sanctum.saveWithoutMetadata(RegistryAccess.EMPTY);
        // Five blocks east and never placed in the level, so the loaded values can only come from
        // the saved tag.
        var loaded = new DataSanctumBlockEntity(CORE.offset(5, 0, 0), DEBlocks.DATA_SANCTUM.get().defaultBlockState());
        loaded.loadWithComponents(saved, RegistryAccess.EMPTY);
        assertEquals(DataSanctumBlockEntity.ENERGY_CAPACITY, loaded.getEnergyStorage(null).getEnergyStored());
        assertEquals(new GenericStack(AEItemKey.of(Items.STRING), 5), loaded.getReturnInventory().getStack(3));

        // Breaking the port takes the core with it.
        level.removeBlock(port, false);
        assertTrue(level.getBlockState(CORE).isAir());
        // Once the core is gone, nothing is found for a port state at the port's position.
        assertNull(DataSanctumBlock.getMainBlockEntity(level, port, DEBlocks.DATA_SANCTUM.get().defaultBlockState().setValue(DataSanctumBlock.PORT, true)));
    }
}
