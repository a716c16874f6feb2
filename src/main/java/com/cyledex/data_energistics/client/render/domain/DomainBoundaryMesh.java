/*
 * Builds a static GPU vertex buffer of zigzag circuit lines laid over the four side walls of a
 * domain. DomainBoundarySurface supplies the wall geometry and tells which chunks are loaded. The
 * constructor generates every path once, uploads the result and records whether anything was
 * drawn. Callers poll current() to learn when chunks or ground changed, and close() frees the
 * buffer.
 */
package com.cyledex.data_energistics.client.render.domain;

import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/// Builds the vertex buffer of dashed circuit paths drawn on a domain's side walls.
public final class DomainBoundaryMesh implements AutoCloseable {
    private static final double PATH_SPACING = 5.012531328320803;

    private final DomainBoundarySurface surface;
    private final VertexBuffer vertices;
    private final boolean empty;

    public DomainBoundaryMesh(ClientLevel level, StasisDomain domain) {
        this.vertices = new VertexBuffer(VertexBuffer.Usage.STATIC);
        this.surface = new DomainBoundarySurface(level, domain);

        try (var bytes = new ByteBufferBuilder(65_536)) {
            var builder = new BufferBuilder(
                bytes,
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR
            );
            for (Direction face : Direction.Plane.HORIZONTAL) {
                double height = surface.wallHeight;
                // Paths are spaced so that their intercepts sweep the whole wall. With width 64
                // and height 20, paths = ceil(84 / 5.0125) = 17, giving 18 paths whose intercepts
                // run from -64 up to about 21.
                int paths = Mth.ceil((surface.width + height) / PATH_SPACING);
                for (int path = 0; path <= paths; path++) {
                    double intercept = path * PATH_SPACING - surface.width;
                    double phase = face.ordinal() * 9.7 + path * 5.3;
                    int color = 0xFF00FFD6;
                    // Every fourth path descends and the rest rise. Each one starts at u = -4,
                    // just before the wall edge, and segment() drops whatever falls outside the
                    // wall.
                    int slope = path % 4 == 0 ? -1 : 1;
                    double u = -4.0;
                    double v = slope == 1 ? intercept - 4.0 : height - intercept + 4.0;
                    double distance = phase;
                    // One six-step cycle advances u by 7+2+7+2+7+3 = 28. Steps 1 and 3 turn back
                    // against the slope, so v moves a net 20 per cycle. Every step moves u
                    // forward, so the loop ends once u passes the width.
                    for (int step = 0; u < surface.width; step++) {
                        double length = switch (step % 6) {
                            case 1, 3 -> 2.0;
                            case 5 -> 3.0;
                            default -> 7.0;
                        };
                        double nextU = u + length;
                        double nextV = v + slope * (step % 6 == 1 || step % 6 == 3 ? -length : length);
                        segment(builder, face, u, v, nextU, nextV, height, distance, color);
                        // A second copy sits 0.38 lower, with alpha 0x30 and its dash pattern
                        // shifted by 8, drawing a faint shadow line.
                        segment(builder, face, u, v - 0.38, nextU, nextV - 0.38, height, distance + 8.0, color & 0x00FFFFFF | 0x30000000);
                        // distance carries the arc length along the path into the texture u
                        // coordinate, so the dash pattern continues across steps.
                        distance += Math.hypot(nextU - u, nextV - v);
                        u = nextU;
                        v = nextV;
                    }
                }
            }

            // build() yields null when no vertex was added, for example when every piece was
            // clipped or lay over unloaded chunks.
            MeshData mesh = builder.build();
            empty = mesh == null;
            if (mesh != null) {
                try (mesh) {
                    vertices.bind();
                    vertices.upload(mesh);
                } finally {
                    VertexBuffer.unbind();
                }
            }
        }
    }

    /**
     * Draws one straight segment as a chain of ribbon quads. The segment is split into pieces of
     * at most 2 blocks, so a 7-by-7 diagonal of length 9.9 becomes 5 pieces. Each side is offset
     * by a perpendicular of length 0.6, making the ribbon 1.2 wide.
     */
    private void segment(
        BufferBuilder builder,
        Direction face,
        double u,
        double v,
        double nextU,
        double nextV,
        double height,
        double distance,
        int color
    ) {
        int steps = Mth.ceil(Math.hypot(nextU - u, nextV - v) / 2.0);
        double du = (nextU - u) / steps;
        double dv = (nextV - v) / steps;
        double length = Math.hypot(du, dv);
        double sideU = -dv / length * 0.6;
        double sideV = du / length * 0.6;
        for (int step = 0; step < steps; step++) {
            double startU = u + du * step;
            double startV = v + dv * step;
            double endU = startU + du;
            double endV = startV + dv;
            double middleU = (startU + endU) / 2.0;
            double middleV = (startV + endV) / 2.0;
            // A piece is dropped whole if either end leaves the wall rectangle or its midpoint
            // lies over an unloaded chunk. The corners of kept pieces are then clamped so the
            // ribbon stays on the wall.
            if (startU < 0.0 || startU > surface.width || endU < 0.0 || endU > surface.width
                || startV < 0.0 || startV > height || endV < 0.0 || endV > height
                || !surface.loaded(face, middleU, middleV)) {
                continue;
            }

            double start = distance + step * length;
            vertex(builder, surface.point(face, Mth.clamp(startU + sideU, 0.0, surface.width), Mth.clamp(startV + sideV, 0.0, height)), start, 0f, color);
            vertex(builder, surface.point(face, Mth.clamp(startU - sideU, 0.0, surface.width), Mth.clamp(startV - sideV, 0.0, height)), start, 1f, color);
            vertex(builder, surface.point(face, Mth.clamp(endU - sideU, 0.0, surface.width), Mth.clamp(endV - sideV, 0.0, height)), start + length, 1f, color);
            vertex(builder, surface.point(face, Mth.clamp(endU + sideU, 0.0, surface.width), Mth.clamp(endV + sideV, 0.0, height)), start + length, 0f, color);
        }
    }

    private static void vertex(BufferBuilder builder, Vec3 position, double distance, float side, int color) {
        builder.addVertex((float) position.x, (float) position.y, (float) position.z)
            .setColor(color)
            .setUv((float) distance, side);
    }

    public boolean current(ClientLevel level) {
        return surface.current(level);
    }

    public AABB bounds() {
        return surface.bounds;
    }

    public Vec3 origin() {
        return surface.origin();
    }

    public VertexBuffer vertices() {
        return this.vertices;
    }

    public boolean empty() {
        return this.empty;
    }

    @Override
    public void close() {
        this.vertices.close();
    }
}
