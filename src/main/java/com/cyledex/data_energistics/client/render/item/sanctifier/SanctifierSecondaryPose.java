/*
 * Poses the Sanctifier's secondary blade, both at its body mount and during its eased pickup into
 * the left hand. `isCharging` and `pickupProgress` tell callers when and how far the pickup has
 * gone. `mounted` and `pickup` build matrices that keep the blade's grip point as their anchor, so
 * blending moves the grip along a straight line while the rotation turns smoothly.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/// Poses the secondary blade mounted on the body and while it is picked up into the left hand.
public final class SanctifierSecondaryPose {

    /**
     * Grip point in the blade model's local space. Pose matrices translate by its negative, so the
     * grip lands on the pose origin.
     */
    private static final Vector3f GRIP = new Vector3f(6.0625e-05F, 0.0F, -0.02057875F);

    private SanctifierSecondaryPose() {
    }

    /**
     * Charging means the entity is actively using the exact Sanctifier stack in its main hand
     * (same instance), and that stack has no Sanctifier blade component.
     */
    public static boolean isCharging(LivingEntity entity) {
        ItemStack main = entity.getMainHandItem();
        return main.is(DEItems.DATA_SANCTIFIER.get()) &&
                !main.has(DEDataComponents.SANCTIFIER_BLADE.get()) &&
                entity.isUsingItem() &&
                entity.getUseItem() == main;
    }

    public static float pickupProgress(LivingEntity entity, float partialTick) {
        if (!isCharging(entity)) {
            return 0;
        }
        // Normalises use time over 12 ticks, clamped to 0..1, then applies smoothstep. For
        // example, 3 ticks gives 0.25, eased to 0.15625; 6 ticks gives 0.5, eased to 0.5.
        float elapsed = Mth.clamp((entity.getTicksUsingItem() + partialTick) / 12.0F, 0, 1);
        return elapsed * elapsed * (3 - 2 * elapsed);
    }

    /// Places the secondary blade's grip at its mount on the body.
    public static Matrix4f mounted(Matrix4f reference) {
        return new Matrix4f(reference)
                .translate(0.33F, 0.60F, -0.10F)
                .rotateY((float) Math.PI)
                .rotateZ((float) Math.toRadians(8))
                .rotateX((float) Math.toRadians(-58))
                .scale(0.72F)
                .translate(-GRIP.x, -GRIP.y, -GRIP.z);
    }

    /// Interpolates the grip's position and rotation between the mounted and held poses.
    public static Matrix4f pickup(Matrix4f mounted, Matrix4f held, float progress) {
        // The grip is carried through both matrices, its position is lerped and its rotation
        // slerped. The result is rebuilt at a fixed 0.72 scale, so any scale inside `held` does
        // not carry over.
        Vector3f from = mounted.transformPosition(new Vector3f(GRIP));
        Vector3f to = held.transformPosition(new Vector3f(GRIP));
        Quaternionf fromRotation = mounted.getUnnormalizedRotation(new Quaternionf());
        Quaternionf toRotation = held.getUnnormalizedRotation(new Quaternionf());
        Quaternionf rotation = fromRotation.slerp(toRotation, progress);
        Vector3f position = from.lerp(to, progress);
        return new Matrix4f()
                .translation(position)
                .rotate(rotation)
                .scale(0.72F)
                .translate(-GRIP.x, -GRIP.y, -GRIP.z);
    }
}
