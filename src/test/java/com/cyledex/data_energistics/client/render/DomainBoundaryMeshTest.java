/*
 * Builds a stasis domain boundary mesh over a client level with a stone floor and checks where its
 * walls stand. The mesh checks whether it is still current against the level. It goes stale when a
 * sampled ground column changes, seen on a 20-tick check, or at once when a chunk is dropped. The
 * mesh is auto-closeable, so each test opens it in try-with-resources.
 */
package com.cyledex.data_energistics.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.client.render.domain.DomainBoundaryMesh;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** A stasis domain's boundary on the client follows the ground under the domain's level. */
class DomainBoundaryMeshTest {
    /**
     * The domain's level is y 64.5. The mesh's top is 20 above it, at 84.5.
     */
    static final StasisDomain DOMAIN = new StasisDomain(UUID.randomUUID(), Level.OVERWORLD, 0, 0, 64.5, 3, 1_200L);

    /** A 3x3-chunk domain around chunk 0, 0 over a stone floor at y 60, with a roof at y 70 over its north-west. */
    static ClientLevel level() {
        var level = new ClientLevel(Level.OVERWORLD);
        // The floor covers x and z from -16 to 31, which is chunks -1 to 1 on both axes.
        for (int x = -16; x < 32; x++) for (int z = -16; z < 32; z++) level.setBlockAndUpdate(new BlockPos(x, 60, z), Blocks.STONE.defaultBlockState());
        // The roof covers only chunk (-1, -1), 10 blocks above the floor.
        for (int x = -16; x < 0; x++) for (int z = -16; z < 0; z++) level.setBlockAndUpdate(new BlockPos(x, 70, z), Blocks.STONE.defaultBlockState());
        return level;
    }

    @Test
    void wallsStandOnTheGroundUnderTheDomainAndTheMeshGoesStaleWhenTheGroundOrAChunkChanges() {
        var level = level();
        try (var mesh = new DomainBoundaryMesh(level, DOMAIN)) {
            // From the ground (one above the floor, the roof skipped) to 20 above the domain's level.
            assertEquals(new AABB(-16, 61, -16, 32, 84.5, 32), mesh.bounds());
            // The origin takes the bounds' minimum x and z and the domain's own level as y.
            assertEquals(new Vec3(-16, 64.5, -16), mesh.origin());
            assertFalse(mesh.empty());
            assertTrue(mesh.current(level));

            // A pit at a sampled column is seen at the next check, 20 ticks on.
            level.removeBlock(new BlockPos(-12, 60, -16), false);
            // At game time 19 the change is not yet checked. At 20 it is, and the mesh reports
            // stale.
            level.setGameTime(19);
            assertTrue(mesh.current(level));
            level.setGameTime(20);
            assertFalse(mesh.current(level));
        }
        try (var mesh = new DomainBoundaryMesh(level, DOMAIN)) {
            // Dropping a chunk makes the mesh stale at once, without waiting for game time.
            level.getChunkSource().drop(new ChunkPos(1, 1));
            assertFalse(mesh.current(level));
        }
    }

    @Test
    void noWallIsDrawnOverChunksTheClientDoesNotHold() {
        var level = level();
        // Drops all nine chunks the domain covers.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.getChunkSource().drop(new ChunkPos(x, z));
        try (var mesh = new DomainBoundaryMesh(level, DOMAIN)) {
            assertTrue(mesh.empty());
            // Over unloaded chunks the ground is the domain's own level.
            assertEquals(64.5, mesh.bounds().minY);
        }
    }
}
