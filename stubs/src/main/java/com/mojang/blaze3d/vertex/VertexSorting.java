// Stand-in for blaze3d's VertexSorting: how translucent quads are ordered, by distance to the camera.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

@FunctionalInterface
public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = vertex -> -vertex.lengthSquared();

    /** The sort key of a quad's centre: lower draws first. */
    float apply(Vector3f centre);
}
