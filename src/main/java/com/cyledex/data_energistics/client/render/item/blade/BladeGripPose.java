package com.cyledex.data_energistics.client.render.item.blade;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BladeGripPose {
    public static final float SANCTIFIER_PRIMARY_GRIP_Z = -0.085F;
    public static final float SANCTIFIER_SECONDARY_GRIP_Z = -0.02057875F;
    // Grip point of the light saber model, used as the pivot for attack motion.
    public static final float LIGHT_SABER_GRIP_X = 6.0625e-05F;
    public static final float LIGHT_SABER_GRIP_Y = -0.23F;
    public static final float LIGHT_SABER_GRIP_Z = SANCTIFIER_SECONDARY_GRIP_Z;

    private BladeGripPose() {
    }

    /**
     * Fixes the first-person arm to a set elbow point and the palm at the grip, then derives the
     * bend plane from the grip's up direction.
     */
    public static Matrix4f firstPersonArm(Matrix4f grip, boolean left, boolean slim) {
        Vector3f palm = grip.getTranslation(new Vector3f());
        // Forearm direction runs from a fixed elbow point (X mirrored per side) to the palm.
        Vector3f forearm = new Vector3f(palm).sub(left ? -0.72F : 0.72F, -0.86F, -0.18F).normalize();
        Vector3f across = grip.transformDirection(new Vector3f(0.0F, 1.0F, 0.0F)).normalize();
        // Removes the forearm component so across is perpendicular to the forearm.
        across.fma(-across.dot(forearm), forearm);
        // The grip's up axis is almost parallel to the forearm, so world X minus its forearm
        // projection is used instead.
        if (across.lengthSquared() < 0.0001F) {
            across.set(1.0F, 0.0F, 0.0F).fma(-forearm.x, forearm);
        }
        across.normalize();
        if (left) {
            // The local +X arm axis otherwise mirrors onto the correct-handed item.
            across.negate();
        }
        Vector3f normal = new Vector3f(across).cross(forearm);
        // Columns become across, forearm and normal, so local X, Y and Z map onto that frame.
        Quaternionf rotation = new Matrix4f()
                .m00(across.x).m01(across.y).m02(across.z)
                .m10(forearm.x).m11(forearm.y).m12(forearm.z)
                .m20(normal.x).m21(normal.y).m22(normal.z)
                .getNormalizedRotation(new Quaternionf());
        // Sideways palm offset, halved for slim arms.
        float palmX = (left ? 1 : -1) * (slim ? 0.5F : 1.0F) / 16.0F;
        // For example a wide right arm has palmX -0.0625 and shifts by +0.0625. The 0.5625 (9/16)
        // along the arm axis puts the hand end of the arm at the palm.
        return new Matrix4f().translation(palm).rotate(rotation).translate(-palmX, -0.5625F, 0.0F);
    }
}
