/*
 * Builds the model matrix for one sword orbiting the entity on a circle of radius 2.2, at height 1
 * plus 0.8 per ring, scaled to 0.8.
 */
package com.cyledex.data_energistics.client.render.item.lightsaber;

import org.joml.Matrix4f;

final class OrbitingLightSaberPose {
    private OrbitingLightSaberPose() {
    }

    static Matrix4f itemTransform(float angleDegrees, int ring) {
        var radians = (float) Math.toRadians(angleDegrees);
        var cosine = (float) Math.cos(radians);
        var sine = (float) Math.sin(radians);
        // Ring 0 keeps direction 1 and every other ring gets -1, which mirrors the blade's facing.
        var direction = ring == 0 ? 1.0F : -1.0F;

        // At 0 degrees a ring-0 sword sits at (2.2, 1, 0); at 90 degrees it sits at (0, 1, -2.2).
        return new Matrix4f()
                .m00(0.0F)
                .m01(direction)
                .m02(0.0F)
                .m10(cosine)
                .m11(0.0F)
                .m12(-sine)
                .m20(-sine * direction)
                .m21(0.0F)
                .m22(-cosine * direction)
                .m30(2.2F * cosine)
                .m31(1.0F + ring * 0.8F)
                .m32(-2.2F * sine)
                .scale(0.8F);
    }
}
