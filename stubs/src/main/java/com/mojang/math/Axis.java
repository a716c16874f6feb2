// Stand-in for Mojang's Axis: rotations about the positive and negative X, Y and Z axes.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The XN constant of Minecraft's Axis, rotation about negative X, is not here.
 */
@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(1, 0, 0));
    Axis YP = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0, 1, 0));
    Axis ZP = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0, 0, 1));
    Axis YN = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0, -1, 0));
    Axis ZN = radians -> new Quaternionf().rotationAxis(radians, new Vector3f(0, 0, -1));

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
