/*
 * Poses the humanoid arms for the crossbow hold. The arms take their angles from the head's
 * current pitch and yaw, so the aim follows the look each frame.
 */
package com.cyledex.data_energistics.client.render.item.crossbow;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Third-person arm pose of the matter converging crossbow hold (DEEnumProxies.CROSSBOW_HOLD and
 * CROSSBOW_HOLD_SINGLE): the crossbow is aimed along the head's look.
 */
public final class CrossbowThirdPersonPose {
    private CrossbowThirdPersonPose() {
    }

    /**
     * The holding arm is raised level with the eyes and turned 0.3 rad in toward the body. With the
     * two-handed hold the other arm comes across under the stock, turned 0.6 rad the other way.
     */
    public static void apply(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        boolean right = arm == HumanoidArm.RIGHT;
        float side = right ? 1.0F : -1.0F;
        ModelPart holding = right ? model.rightArm : model.leftArm;
        // -HALF_PI swings the arm to point forward, adding the head pitch makes it track the look,
        // and 0.1 is a fixed offset on top.
        holding.xRot = -Mth.HALF_PI + model.head.xRot + 0.1F;
        holding.yRot = model.head.yRot - side * 0.3F;
        // The support arm moves only when the holding arm's pose is two-handed; otherwise it keeps
        // whatever pose it had.
        if ((right ? model.rightArmPose : model.leftArmPose).isTwoHanded()) {
            ModelPart support = right ? model.leftArm : model.rightArm;
            support.xRot = -1.5F + model.head.xRot;
            support.yRot = model.head.yRot + side * 0.6F;
        }
    }
}
