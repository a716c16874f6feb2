// Stand-in for blaze3d's PoseStack: a stack of transformation matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public Pose last() {
        return poses.peek();
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        last().pose().translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void mulPose(Quaternionf rotation) {
        last().pose().rotate(rotation);
    }

    public void mulPose(Matrix4f transform) {
        last().pose().mul(transform);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public record Pose(Matrix4f pose) {
        /** The matrix normals are transformed by: the pose's inverse transpose, without translation. */
        public Matrix3f normal() {
            // Recomputed from the pose, so after scale(2, 2, 2) normals come out halved; blaze3d's
            // Pose keeps its own normal matrix, unchanged by uniform scales.
            return pose.normal(new Matrix3f());
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose));
        }
    }
}
