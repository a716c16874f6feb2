// Stand-in for Minecraft's HumanoidModel: head, body and arms of a humanoid, with the arm poses its renderer picks.
// ArmPose carries NeoForge's extension (two-handed flag and pose transformer).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.common.asm.enumextension.IExtensibleEnum;
import net.neoforged.neoforge.client.IArmPoseTransformer;

import org.jspecify.annotations.Nullable;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
    public final ModelPart head = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;

    public HumanoidModel() {
        rightArm.x = -5.0F;
        rightArm.y = 2.0F;
        leftArm.x = 5.0F;
        leftArm.y = 2.0F;
    }

    @Override
    public void translateToHand(HumanoidArm side, PoseStack poseStack) {
        (side == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
    }

    public enum ArmPose implements IExtensibleEnum {
        /**
         * Only these two poses exist here; Minecraft also has others, such as BOW_AND_ARROW, which
         * is two-handed.
         */
        EMPTY(false), ITEM(false);

        private boolean twoHanded;
        private @Nullable IArmPoseTransformer forgeArmPose;

        ArmPose(boolean twoHanded) {
            this.twoHanded = twoHanded;
        }

        public boolean isTwoHanded() {
            return twoHanded;
        }

        /** Runs the extension's transformer on the model's arm; vanilla poses have none. */
        public <T extends LivingEntity> void applyTransform(HumanoidModel<T> model, T entity, HumanoidArm arm) {
            if (forgeArmPose != null) forgeArmPose.applyTransform(model, entity, arm);
        }
    }
}
