/*
 * Matrix helpers for the sanctifier carry animation. mounted places the sword on the body relative
 * to a base matrix. draw moves it from that mount through a chest-offset waypoint into the
 * selected hand pose as progress goes from 0 to 1. firstPerson swings it in from behind the
 * shoulder. Every blend pivots about a point 0.085 along the sword's local -Z axis and eases with
 * smoothstep.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SanctifierCarryPose {
    private SanctifierCarryPose() {
    }

    /**
     * The base matrix is copied, so the caller's matrix is left unchanged.
     */
    public static Matrix4f mounted(Matrix4f base) {
        return new Matrix4f(base)
                .translate(-0.22F, 0.12F, 0.20F)
                .rotateZ((float) Math.toRadians(-48.0))
                .rotateX((float) Math.toRadians(-7.0))
                .rotateY((float) Math.toRadians(-90.0))
                .scale(0.72F);
    }

    public static Matrix4f draw(Matrix4f mounted, Matrix4f selected, Matrix4f base, float progress) {
        var value = Math.clamp(progress, 0.0F, 1.0F);
        var slungFront = new Matrix4f(mounted);
        // Shift the mounted pose by a body-relative offset as an intermediate step before reaching the hand.
        var chestRotation = base.transformDirection(new Vector3f(-0.12F, -0.48F, -0.06F));
        // Only the translation column is shifted; the mounted rotation and scale are kept.
        slungFront.m30(slungFront.m30() + chestRotation.x);
        slungFront.m31(slungFront.m31() + chestRotation.y);
        slungFront.m32(slungFront.m32() + chestRotation.z);
        // The first 45% of progress reaches the chest waypoint and the rest reaches the hand. At
        // progress 0.7 the second stage runs at 0.4545, which eases to about 0.432.
        if (value <= 0.45F) {
            return blend(mounted, slungFront, smooth(value / 0.45F));
        }
        return blend(slungFront, selected, smooth((value - 0.45F) / 0.55F));
    }

    public static Matrix4f firstPerson(float progress, Matrix4f viewSpace) {
        var value = Math.clamp(progress, 0.0F, 1.0F);
        var behindShoulder = new Matrix4f()
                .translation(0.70F, 0.75F, -0.55F)
                .rotateXYZ((float) Math.toRadians(25.0), Mth.PI, (float) Math.toRadians(-35.0))
                .scale(viewSpace.getScale(new Vector3f()).x);
        // Until progress 0.35 the blend amount clamps to 0, so the sword stays in the
        // behind-shoulder pose.
        var drawn = blend(behindShoulder, viewSpace, smooth(Math.clamp((value - 0.35F) / 0.65F, 0.0F, 1.0F)));
        if (value < 0.35F) {
            // The sword is lifted by 1.75 at progress 0 and by 0.75 at 0.2, reaching 0 at 0.35, so
            // it rises into view.
            drawn.translate(0.0F, (0.35F - value) * 5.0F, 0.0F);
        }
        return drawn;
    }

    /**
     * Interpolates where each matrix places the pivot point, slerps the rotations and lerps the x
     * scale, assuming uniform scale. The final translate moves the origin back so the pivot lands
     * on the blended position.
     */
    private static Matrix4f blend(Matrix4f from, Matrix4f to, float amount) {
        var play = new Vector3f(0.0F, 0.0F, -0.085F);
        var position = from.transformPosition(new Vector3f(play))
                .lerp(to.transformPosition(new Vector3f(play)), amount);
        var rotation = from.getUnnormalizedRotation(new Quaternionf())
                .slerp(to.getUnnormalizedRotation(new Quaternionf()), amount);
        var scale = from.getScale(new Vector3f()).x * (1.0F - amount) + to.getScale(new Vector3f()).x * amount;
        return new Matrix4f()
                .translation(position)
                .rotate(rotation)
                .scale(scale)
                .translate(0.0F, 0.0F, 0.085F);
    }

    /**
     * Smoothstep without clamping; each caller passes a value already between 0 and 1.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }
}
