/*
 * Places the control console and the uplink beacon in a fresh overworld and checks the kind each
 * block entity reports. The console must be found through the AE2 in-world grid-node host
 * capability, with the same node on its upper side. The beacon's node must show the beacon block
 * as its item. The loader is started once before the test runs.
 */
package com.cyledex.data_energistics.common.blockentity.orbital;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import appeng.api.AECapabilities;
import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.orbital.endpoint.OrbitalEndpointKind;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The orbital endpoint blocks placed in a level of the started mod. */
class OrbitalEndpointTest {
    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    @Test
    void placedEndpointsReportTheirKindAndJoinAGridShowingTheirBlock() {
        ServerLevel level = new MinecraftServer(world).overworld();
        // Three blocks apart, so the two endpoints do not touch.
        var console = new BlockPos(0, 1, 0);
        var beacon = new BlockPos(3, 1, 0);
        level.setBlock(console, DEBlocks.ORBITAL_CONTROL_CONSOLE.get().defaultBlockState(), 3);
        level.setBlock(beacon, DEBlocks.ORBITAL_UPLINK_BEACON.get().defaultBlockState(), 3);

        var consoleHost = assertInstanceOf(OrbitalControlConsoleBlockEntity.class, level.getBlockEntity(console));
        var beaconHost = assertInstanceOf(OrbitalUplinkBeaconBlockEntity.class, level.getBlockEntity(beacon));
        assertEquals(OrbitalEndpointKind.CONTROL_CONSOLE, consoleHost.endpointKind());
        assertEquals(OrbitalEndpointKind.UPLINK_BEACON, beaconHost.endpointKind());
        // The start registers both as grid-node hosts for the cables around them.
        var host = AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(level, console, null, null, null);
        assertSame(consoleHost, host);
        assertSame(consoleHost.getMainNode().getNode(), host.getGridNode(Direction.UP));
        // The node's visual representation is the item key of the beacon block.
        assertEquals(AEItemKey.of(DEBlocks.ORBITAL_UPLINK_BEACON.get()), beaconHost.getMainNode().getNode().getVisualRepresentation());
    }
}
