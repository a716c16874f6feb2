/*
 * Supplies constructor arguments for extra HumanoidModel.ArmPose constants added through
 * NeoForge's enum extension mechanism, each pairing a two-handed flag with a third-person pose
 * transformer.
 */
package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.client.render.item.blade.BladeThirdPersonPose;
import com.cyledex.data_energistics.client.render.item.crossbow.CrossbowThirdPersonPose;

import net.minecraft.client.model.HumanoidModel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * Client-only because HumanoidModel and the pose classes it references exist only on the client.
 */
@OnlyIn(Dist.CLIENT)
public final class DEEnumProxies {

    // Arm pose enum extension parameters: two-handed flag and pose transformer.
    public static final EnumProxy<HumanoidModel.ArmPose> CROSSBOW_HOLD =
            new EnumProxy<>(HumanoidModel.ArmPose.class, true, (IArmPoseTransformer) CrossbowThirdPersonPose::apply);

    /**
     * Same crossbow transformer as CROSSBOW_HOLD, differing only in the false two-handed flag.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> CROSSBOW_HOLD_SINGLE =
            new EnumProxy<>(HumanoidModel.ArmPose.class, false, (IArmPoseTransformer) CrossbowThirdPersonPose::apply);

    /**
     * One-handed pose whose arm placement comes from BladeThirdPersonPose.apply.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> BLADE_MOTION =
            new EnumProxy<>(HumanoidModel.ArmPose.class, false, (IArmPoseTransformer) BladeThirdPersonPose::apply);

    private DEEnumProxies() {
    }
}
