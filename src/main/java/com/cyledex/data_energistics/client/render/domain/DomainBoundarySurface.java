/*
 * Samples a domain's square area for boundary drawing. It captures the chunk objects covering the
 * domain and a grid of ground heights every 4 blocks, then turns wall or floor coordinates into
 * positions relative to origin(). DomainBoundaryMesh builds its geometry through point() and
 * loaded(). current() compares the stored chunks and heights against the level to tell when that
 * geometry is stale.
 */
package com.cyledex.data_energistics.client.render.domain;

import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/// Samples the loaded chunks and ground heights inside a domain for drawing its boundary.
final class DomainBoundarySurface {
    private static final int STEP = 4;

    private final StasisDomain domain;
    /**
     * Chunks covering the domain in row-major order, null where a chunk was not loaded at
     * construction.
     */
    private final @Nullable LevelChunk[] chunks;
    private final float[] ground;
    private final int samples;
    private final int minX;
    private final int minZ;
    private long nextCheck;
    final int width;
    final double top;
    final double wallHeight;
    final AABB bounds;

    DomainBoundarySurface(ClientLevel level, StasisDomain domain) {
        this.domain = domain;
        this.width = domain.size() * 16;
        // Domain x and z are chunk coordinates at the centre. With size 4 and x = 10, the area
        // starts at (10 - 2) * 16 = 128 and spans 64 blocks. minX is a multiple of 16, so minX >>
        // 4 recovers the chunk index.
        this.minX = (domain.x() - domain.size() / 2) * 16;
        this.minZ = (domain.z() - domain.size() / 2) * 16;
        this.top = domain.y() + 20.0;
        this.chunks = new LevelChunk[domain.size() * domain.size()];
        for (int z = 0; z < domain.size(); z++) {
            for (int x = 0; x < domain.size(); x++) {
                chunks[z * domain.size() + x] = level.getChunkSource().getChunkNow((minX >> 4) + x, (minZ >> 4) + z);
            }
        }

        // The grid includes both edges, so a width of 64 gives 17 samples per row and 289 in
        // total.
        this.samples = width / STEP + 1;
        this.ground = new float[samples * samples];
        double bottom = top;
        var position = new BlockPos.MutableBlockPos();
        for (int z = 0; z < samples; z++) {
            for (int x = 0; x < samples; x++) {
                float value = height(x * STEP, z * STEP, position, level.getMinBuildHeight());
                ground[z * samples + x] = value;
                bottom = Math.min(bottom, value);
            }
        }

        // Walls reach from the lowest sampled ground up to 20 above the domain, and are never
        // shorter than 1.
        this.wallHeight = Math.max(1.0, top - bottom);
        this.bounds = new AABB(minX, bottom, minZ, minX + width, top, minZ + width);
        this.nextCheck = level.getGameTime() + 20;
    }

    boolean current(ClientLevel level) {
        for (int z = 0; z < domain.size(); z++) {
            for (int x = 0; x < domain.size(); x++) {
                // The cheap identity check runs first, because a chunk that unloaded or reloaded
                // no longer matches the stored object.
                if (chunks[z * domain.size() + x]
                    != level.getChunkSource().getChunkNow((minX >> 4) + x, (minZ >> 4) + z)) {
                    return false;
                }
            }
        }

        // Heights are re-sampled at most once every 20 ticks, and any sample that differs makes
        // the surface stale.
        if (level.getGameTime() < nextCheck) {
            return true;
        }
        nextCheck = level.getGameTime() + 20;
        var position = new BlockPos.MutableBlockPos();
        for (int z = 0; z < samples; z++) {
            for (int x = 0; x < samples; x++) {
                if (ground[z * samples + x] != height(x * STEP, z * STEP, position, level.getMinBuildHeight())) {
                    return false;
                }
            }
        }
        return true;
    }

    private float height(int x, int z, BlockPos.MutableBlockPos position, int minimum) {
        // Samples on the far edge fall on the last column inside the domain; with width 64, x = 64
        // reads column 63 of the fourth chunk.
        x = Math.min(x, width - 1);
        z = Math.min(z, width - 1);
        LevelChunk chunk = chunks[(z >> 4) * domain.size() + (x >> 4)];
        if (chunk == null) {
            return (float) Math.min(domain.y(), top - 0.1);
        }

        // The heightmap value plus one is the first free y above the top blocking block. When that
        // lies above the domain's level, as under a roof, the scan replaces it with the y just
        // above the first solid or fluid block at or under that level. If no such block is found,
        // the result is minimum + 1.
        int height = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15) + 1;
        if (height > domain.y() + 1.0) {
            // Above the domain's level, scan down from it for the first solid or fluid block.
            height = Mth.floor(domain.y());
            position.set(minX + x, height, minZ + z);
            while (height > minimum) {
                BlockState state = chunk.getBlockState(position);
                if (!(state.getCollisionShape(chunk, position).isEmpty() && state.getFluidState().isEmpty())) {
                    break;
                }
                position.setY(--height);
            }
            ++height;
        }
        return (float) Math.min(height, top - 0.1);
    }

    boolean loaded(Direction face, double u, double v) {
        double x = switch (face) {
            case WEST -> 0.0;
            case EAST -> width;
            default -> u;
        };
        double z = switch (face) {
            case WEST, EAST -> u;
            case NORTH -> 0.0;
            case SOUTH -> width;
            default -> v;
        };
        int chunkX = Mth.clamp(Mth.floor(x) >> 4, 0, domain.size() - 1);
        int chunkZ = Mth.clamp(Mth.floor(z) >> 4, 0, domain.size() - 1);
        return chunks[chunkZ * domain.size() + chunkX] != null;
    }

    /**
     * Walls sit 0.025 outside the domain edge, with u running along the wall. v from 0 to
     * wallHeight stretches between the interpolated ground, lifted 0.035, and top. The returned y
     * is relative to the domain's level, matching origin().
     */
    Vec3 point(Direction face, double u, double v) {
        double x = switch (face) {
            case WEST -> -0.025;
            case EAST -> width + 0.025;
            default -> u;
        };
        double z = switch (face) {
            case WEST, EAST -> u;
            case NORTH -> -0.025;
            case SOUTH -> width + 0.025;
            default -> v;
        };
        double y = top;
        if (face != Direction.UP) {
            // Clamping to samples - 1.001 keeps a + 1 and b + 1 inside the grid. For example, x =
            // 64 gives 16, which is clamped to 15.999, so a = 15.
            double gridX = Mth.clamp(x / STEP, 0.0, samples - 1.001);
            double gridZ = Mth.clamp(z / STEP, 0.0, samples - 1.001);
            int a = (int) gridX;
            int b = (int) gridZ;
            double low = Mth.lerp(gridX - a, ground[b * samples + a], ground[b * samples + a + 1]);
            double high = Mth.lerp(gridX - a, ground[(b + 1) * samples + a], ground[(b + 1) * samples + a + 1]);
            double bottom = Mth.lerp(gridZ - b, low, high) + 0.035;
            y = face == Direction.DOWN ? bottom : Mth.lerp(v / wallHeight, bottom, top);
        }
        return new Vec3(x, y - domain.y(), z);
    }

    Vec3 origin() {
        return new Vec3(minX, domain.y(), minZ);
    }
}
