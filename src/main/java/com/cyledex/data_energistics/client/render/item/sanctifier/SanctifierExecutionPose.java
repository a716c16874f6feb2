/*
 * Computes the sword pose for an execution swing at a given tick, relative to the selected hand
 * pose. Up to tick 12 it rises from the selected pose into the raised cut, holds until 18, and
 * sweeps the cut angle from 0.10 to 2.80 radians by 26. It then returns to the selected pose by
 * tick 30 and stays there afterwards. The selected pose's x scale is kept throughout.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SanctifierExecutionPose {
    private SanctifierExecutionPose() {
    }

    public static Matrix4f sample(float tick, Matrix4f selected) {
        // Uniform scale is assumed; only the x scale is read.
        var scale = selected.getScale(new Vector3f()).x;
        var raised = cut(0.10F, scale);
        if (tick < 12.0F) {
            return blend(selected, raised, smooth(tick / 12.0F), scale);
        }
        if (tick < 18.0F) {
            return raised;
        }
        if (tick < 26.0F) {
            var value = smooth((tick - 18.0F) / 8.0F);
            // At tick 22 the phase is 0.5, which eases to 0.5, giving a sweep of 1.45 radians.
            return cut(0.10F + 2.70F * value, scale);
        }
        var lowered = cut(2.80F, scale);
        // smooth clamps its input, so any tick of 30 or more yields the selected pose.
        return blend(lowered, selected, smooth((tick - 26.0F) / 4.0F), scale);
    }

    private static Matrix4f cut(float sweep, float scale) {
        // stroke and cuttingEdge are orthogonal unit vectors turning in the plane of the (1,1,0)
        // diagonal and -Z; their cross product completes the frame.
        var root = (float) Math.sqrt(0.5);
        var cosine = (float) Math.cos(sweep);
        var sine = (float) Math.sin(sweep);
        var stroke = new Vector3f(root * cosine, root * cosine, -sine);
        var cuttingEdge = new Vector3f(-root * sine, -root * sine, -cosine);
        var flatSide = new Vector3f(stroke).cross(cuttingEdge);
        // The offsets subtract the stroke at sweep 0.10, so the raised pose sits at (0.52, 0.04,
        // -0.95) and later sweeps move it along the stroke scaled by 0.55.
        var initialStroke = root * (float) Math.cos(0.10F);
        return new Matrix4f()
                .m00(flatSide.x).m01(flatSide.y).m02(flatSide.z)
                .m10(stroke.x).m11(stroke.y).m12(stroke.z)
                .m20(cuttingEdge.x).m21(cuttingEdge.y).m22(cuttingEdge.z)
                .setTranslation(
                        0.52F + 0.55F * (stroke.x - initialStroke),
                        0.04F + 0.55F * (stroke.y - initialStroke),
                        -0.95F + 0.55F * (stroke.z + (float) Math.sin(0.10F)))
                .scale(scale)
                .translate(0.0F, 0.0F, 0.085F);
    }

    /**
     * Same pivot blend as the carry pose, but with a fixed scale instead of an interpolated one.
     */
    private static Matrix4f blend(Matrix4f from, Matrix4f to, float amount, float scale) {
        var play = new Vector3f(0.0F, 0.0F, -0.085F);
        var position = from.transformPosition(new Vector3f(play))
                .lerp(to.transformPosition(new Vector3f(play)), amount);
        var rotation = from.getUnnormalizedRotation(new Quaternionf())
                .slerp(to.getUnnormalizedRotation(new Quaternionf()), amount);
        return new Matrix4f()
                .translation(position)
                .rotate(rotation)
                .scale(scale)
                .translate(0.0F, 0.0F, 0.085F);
    }

    private static float smooth(float value) {
        var bounded = Math.clamp(value, 0.0F, 1.0F);
        return bounded * bounded * (3.0F - 2.0F * bounded);
    }
}
