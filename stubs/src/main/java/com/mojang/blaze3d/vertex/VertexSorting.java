// Stand-in for blaze3d's VertexSorting: how translucent quads are ordered before upload (farthest first).
package com.mojang.blaze3d.vertex;

import java.util.Comparator;
import java.util.stream.IntStream;

import org.joml.Vector3f;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = centroids -> IntStream.range(0, centroids.length).boxed()
            .sorted(Comparator.comparingDouble((Integer index) -> centroids[index].lengthSquared()).reversed())
            .mapToInt(Integer::intValue).toArray();

    int[] sort(Vector3f[] centroids);
}
