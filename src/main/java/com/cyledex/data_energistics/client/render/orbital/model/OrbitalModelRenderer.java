/*
 * Writes axis-aligned boxes into one vertex consumer using the top pose of the given stack.
 * Callers create one per frame over their buffer and call part for each box.
 */
package com.cyledex.data_energistics.client.render.orbital.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

/**
 * Draws the construct's box parts into one vertex consumer: each part is an axis-aligned box in the
 * current pose, centred on its position, written as six quads in the part's colour.
 */
public final class OrbitalModelRenderer {
    private final VertexConsumer consumer;

    public OrbitalModelRenderer(VertexConsumer consumer) {
        this.consumer = consumer;
    }

    public void part(PoseStack poses, OrbitalModelPart part, double x, double y, double z, float sizeX, float sizeY, float sizeZ) {
        Matrix4f pose = poses.last().pose();
        // Corners are found by halving the size about the centre. A size of 0.7 at x 0 spans -0.35
        // to 0.35.
        float x0 = (float) x - sizeX / 2.0F;
        float y0 = (float) y - sizeY / 2.0F;
        float z0 = (float) z - sizeZ / 2.0F;
        float x1 = x0 + sizeX;
        float y1 = y0 + sizeY;
        float z1 = z0 + sizeZ;
        int color = part.color();
        // Six faces in order: bottom, top, north, south, west, east. Each passes four corners as
        // twelve floats.
        quad(pose, color, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        quad(pose, color, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        quad(pose, color, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        quad(pose, color, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(pose, color, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(pose, color, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
    }

    /**
     * Each group of three floats becomes one vertex carrying only position and colour, which fits
     * position-colour formats such as the lightning type its callers use.
     */
    private void quad(Matrix4f pose, int color, float... corners) {
        for (int i = 0; i < corners.length; i += 3) {
            consumer.addVertex(pose, corners[i], corners[i + 1], corners[i + 2]).setColor(color);
        }
    }
}
