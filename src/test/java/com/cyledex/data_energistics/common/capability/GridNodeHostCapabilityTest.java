/*
 * Places each of the mod's networked machines in one level and checks that the grid node host
 * capability at its position is the block entity itself. Two placements then get no such host or
 * handler. Machines go four blocks apart along x, so index 2, the digital supply interface, sits
 * at (8, 64, 0), where the final query asks for the lumen handler and finds none.
 */
package com.cyledex.data_energistics.common.capability;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import appeng.api.AECapabilities;

import com.cyledex.data_energistics.common.data.DEBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AE2 finds the grid node of each of the mod's networked machines through the capability the start registers. */
class GridNodeHostCapabilityTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    @Test
    void eachNetworkedMachineIsItsOwnGridNodeHost(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        List<Block> machines = List.of(DEBlocks.DATA_EXTRACTOR.get(), DEBlocks.ME_DIGITAL_ANVIL.get(), DEBlocks.DIGITAL_SUPPLY_INTERFACE.get(),
                DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get(), DEBlocks.DATA_SANCTUM_INTERFACE.get(), DEBlocks.ME_COMPOSITE_INPUT_WAREHOUSE.get(),
                DEBlocks.ME_COMPOSITE_OUTPUT_WAREHOUSE.get(), DEBlocks.ORBITAL_UPLINK_BEACON.get());
        for (int index = 0; index < machines.size(); index++) {
            // Four blocks apart, so no machine placed later overwrites or touches an earlier one.
            var pos = new BlockPos(index * 4, 64, 0);
            level.setBlock(pos, machines.get(index).defaultBlockState(), 3);
            var host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null);
            assertNotNull(host, machines.get(index).toString());
            // Same object, not just some host: the block entity is what the capability returns.
            assertSame(level.getBlockEntity(pos), host);
        }
        // the composite warehouse is not on the grid by itself
        var plain = new BlockPos(0, 80, 0);
        // Raised to y 80, apart from the row of machines; the plain warehouse gets no grid node
        // host.
        level.setBlock(plain, DEBlocks.COMPOSITE_WAREHOUSE.get().defaultBlockState(), 3);
        assertNull(level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, plain, null));
        // without Astral Sorcery the supply interface offers no lumen handler
        assertNull(level.getCapability(hellfirepvp.astralsorcery.common.lumen.ILumenHandler.BLOCK, new BlockPos(8, 64, 0), null));
    }
}
