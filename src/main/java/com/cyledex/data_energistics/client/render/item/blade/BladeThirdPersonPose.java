/*
 * Poses a living entity's arms in third person while it holds the blade items, by choosing a
 * target matrix for the hand and then turning the arm model part so the item's grip point reaches
 * it. apply picks one target in priority order: the sanctifier execution pose, the carry draw
 * transition, a running attack clip from BladeAttackPlayback, or a resting hold. If none applies,
 * it returns and leaves the model's own pose alone. All matrices are in model space measured in
 * blocks, and every arm pivots at the point that shoulder builds from the limb's pixel offsets.
 */
package com.cyledex.data_energistics.client.render.item.blade;

import com.cyledex.data_energistics.client.render.item.blade.animation.BladeAttackPlayback;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierCarryPlayback;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierCarryPose;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierExecutionPose;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierHandPresentation;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierSecondaryPose;
import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierBakedModel;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.SanctifierBladeEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BladeThirdPersonPose {
    /**
     * Base arm pitch of -40 degrees. restingHand adds 0.4 rad to it when crouching, and the
     * charging branch of apply subtracts 0.4 rad.
     */
    private static final float BLADE_ARM_X_ROTATION = (float) Math.toRadians(-40.0);

    private BladeThirdPersonPose() {
    }

    /**
     * Builds the chain shoulder pivot, then arm pitch, then the item's hand transform, so the
     * matrix maps points in item space, such as the grip, to model space for an arm at rest.
     */
    public static Matrix4f restingHand(HumanoidModel<?> model, LivingEntity entity, ItemStack weapon, HumanoidArm arm) {
        return shoulder(model, arm).rotateX(BLADE_ARM_X_ROTATION + (model.crouching ? 0.4F : 0.0F))
                .mul(handTransform(entity, weapon, arm));
    }

    /**
     * The motion clip is authored for the right hand, so for the left arm it is wrapped between
     * two X mirrors, which mirrors the whole swing. Applying it after translate(grip) makes the
     * swing pivot about the grip point rather than the item origin.
     */
    public static Matrix4f attack(HumanoidModel<?> model, LivingEntity entity, ItemStack weapon, HumanoidArm arm,
            Matrix4f motion) {
        Matrix4f source = arm == HumanoidArm.LEFT
                ? new Matrix4f().scaling(-1.0F, 1.0F, 1.0F).mul(motion).scale(-1.0F, 1.0F, 1.0F)
                : motion;
        Vector3f grip = grip(weapon);
        Matrix4f target = restingHand(model, entity, weapon, arm).translate(grip).mul(source);
        Vector3f shoulder = shoulder(model, arm).getTranslation(new Vector3f());
        // Reach is the grip's distance from the shoulder at rest. The arm pitch is a pure rotation
        // and keeps lengths, so the hand transform alone gives the same distance.
        float reach = handTransform(entity, weapon, arm).transformPosition(new Vector3f(grip)).length();
        // Keep the grip at arm's length from the shoulder
        Vector3f direction = target.getTranslation(new Vector3f()).sub(shoulder);
        // A target almost on the shoulder has no usable direction, so the resting grip offset is
        // used instead of normalizing a near-zero vector.
        if (direction.lengthSquared() > 1.0e-6F) {
            direction.normalize(reach);
        } else {
            restingHand(model, entity, weapon, arm).transformPosition(new Vector3f(grip), direction).sub(shoulder);
        }
        // Moves the frame so that the grip, not the item origin, sits at the clamped point; negate
        // changes grip in place, which is fine because grip is not used again.
        return target.setTranslation(direction.add(shoulder)).translate(grip.negate());
    }

    /**
     * Builds an eye-level frame that is turned half a turn about Z, with its height set by 1.5 -
     * eyeHeight + 0.3. The right resting hand is expressed in that frame, so
     * SanctifierExecutionPose.sample gets it as its endpoint. The sample is then mapped back and
     * held to arm's length exactly as in attack. view.mul changes view in place, so the inverse
     * must be taken from a copy first.
     */
    public static Matrix4f execution(HumanoidModel<?> model, LivingEntity entity, ItemStack weapon, float tick) {
        Matrix4f view = new Matrix4f().translation(0.0F, 1.5F - entity.getEyeHeight() + 0.3F, 0.0F)
                .rotateZ((float) Math.PI);
        Matrix4f endpoint = new Matrix4f(view).invert().mul(restingHand(model, entity, weapon, HumanoidArm.RIGHT));
        Matrix4f source = view.mul(SanctifierExecutionPose.sample(tick, endpoint));
        Vector3f grip = grip(weapon);
        Vector3f shoulder = shoulder(model, HumanoidArm.RIGHT).getTranslation(new Vector3f());
        Vector3f direction = source.transformPosition(new Vector3f(grip)).sub(shoulder);
        float reach = handTransform(entity, weapon, HumanoidArm.RIGHT).transformPosition(new Vector3f(grip)).length();
        if (direction.lengthSquared() > 1.0e-6F) {
            direction.normalize(reach);
        } else {
            restingHand(model, entity, weapon, HumanoidArm.RIGHT).transformPosition(new Vector3f(grip), direction)
                    .sub(shoulder);
        }
        return source.setTranslation(direction.add(shoulder)).translate(grip.negate());
    }

    public static void apply(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm) {
        // Partial tick between game ticks, used by every time-based sample below so motion stays
        // smooth at frame rate.
        float delta = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        ItemStack selection = entity.getMainHandItem();
        SanctifierBladeEntity execution = SanctifierHandPresentation.execution(entity);
        SanctifierCarryPlayback carry = entity instanceof Player player ? SanctifierCarryPlayback.find(player) : null;
        // While charging, the left arm is set directly by lerping pitch from 0.5 to -1.1 rad with
        // pickup progress, and arm is forced to RIGHT so the rest of the method poses the right
        // arm.
        if (SanctifierSecondaryPose.isCharging(entity)) {
            ModelPart blocking = model.leftArm;
            blocking.xRot = Mth.lerp(SanctifierSecondaryPose.pickupProgress(entity, delta), 0.5F, -1.1F);
            blocking.yRot = -0.15F;
            blocking.zRot = -0.1F;
            model.rightArm.xRot = BLADE_ARM_X_ROTATION - (model.crouching ? 0.4F : 0.0F);
            model.rightArm.yRot = 0.0F;
            model.attackTime = 0.0F;
            arm = HumanoidArm.RIGHT;
        }
        Matrix4f target;
        if (arm == HumanoidArm.RIGHT && execution != null) {
            // When the main hand holds something other than the sanctifier, a fresh sanctifier
            // stack stands in so handTransform and grip still use sanctifier values.
            ItemStack renderStack = selection.is(DEItems.DATA_SANCTIFIER.get()) ? selection : DEItems.DATA_SANCTIFIER.toStack();
            target = execution(model, entity, renderStack, execution.getPhaseTicks() + delta);
        } else if (arm == HumanoidArm.RIGHT && carry != null && carry.transitioning()) {
            // Body frame for the carry draw, which adds a 0.2 offset and a 0.5 rad pitch when
            // crouching.
            Matrix4f bodyPose = new Matrix4f()
                    .translation(0.0F, model.crouching ? 0.2F : 0.0F, 0.0F)
                    .rotateX(model.crouching ? 0.5F : 0.0F);
            Matrix4f blockingArm = SanctifierCarryPose.mounted(bodyPose);
            Matrix4f holdingArm = restingHand(model, entity, carry.weapon(), arm);
            target = SanctifierCarryPose.draw(blockingArm, holdingArm, bodyPose, carry.progress(delta));
        } else {
            Matrix4f motion = BladeAttackPlayback.motion(entity, delta);
            if (motion != null) {
                target = attack(model, entity, selection, arm, motion);
            } else if (selection.is(DEItems.DATA_SANCTIFIER.get()) && arm == HumanoidArm.RIGHT
                    || selection.is(DEItems.DATA_LIGHT_SABER.get()) && arm == entity.getMainArm()) {
                target = restingHand(model, entity, selection, arm);
            } else {
                return;
            }
        }

        model.attackTime = 0.0F;
        ModelPart limb = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        ItemStack renderedStack = selection.is(DEItems.DATA_SANCTIFIER.get())
                || selection.is(DEItems.DATA_LIGHT_SABER.get()) ? selection : DEItems.DATA_SANCTIFIER.toStack();
        Vector3f grip = grip(renderedStack);
        Vector3f shoulder = shoulder(model, arm).getTranslation(new Vector3f());
        Vector3f pointer = target.transformPosition(new Vector3f(grip)).sub(shoulder);
        // A target grip on the shoulder gives no direction to aim at, so the arm keeps whatever
        // pose it already has.
        if (pointer.lengthSquared() < 1.0e-6F) {
            return;
        }

        // Rotate the arm so its resting grip points at the target grip, plus a slight idle sway
        Matrix4f handTransform = handTransform(entity, renderedStack, arm);
        // localGrip is the grip relative to the shoulder with no arm rotation. rotationTo gives
        // the shortest rotation carrying it onto pointer, and its ZYX Euler angles go straight
        // into the limb rotations. transformPosition overwrites grip here.
        Vector3f localGrip = handTransform.transformPosition(grip);
        Vector3f euler = new Quaternionf().rotationTo(localGrip, pointer).getEulerAnglesZYX(new Vector3f());
        // side mirrors the sway for the left arm.
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        float held = entity.tickCount + delta;
        // The pitch sway has an amplitude of 0.05 rad and a period of about 2π/0.067 ≈ 94 ticks.
        // The roll uses a period of about 70 ticks plus a 0.05 rad bias, so it swings between 0
        // and 0.1 rad outward.
        limb.xRot = euler.x - (model.crouching ? 0.4F : 0.0F) - side * Mth.sin(held * 0.067F) * 0.05F;
        limb.yRot = euler.y;
        limb.zRot = euler.z - side * (Mth.cos(held * 0.09F) * 0.05F + 0.05F);
    }

    private static Matrix4f shoulder(HumanoidModel<?> model, HumanoidArm arm) {
        ModelPart limb = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // limb.x and limb.z are in pixels, so dividing by 16 gives blocks; the shoulder height is
        // a fixed 0.125, or 0.325 when crouching.
        return new Matrix4f().translation(limb.x / 16.0F, model.crouching ? 0.325F : 0.125F, limb.z / 16.0F);
    }

    private static Matrix4f handTransform(LivingEntity entity, ItemStack weapon, HumanoidArm arm) {
        boolean leftHand = arm == HumanoidArm.LEFT;
        ItemDisplayContext context = leftHand
                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        // Reproduces the offset that the vanilla held-item layer applies before the item's own
        // display transform: turn the arm's down axis forward, then shift 1/16 sideways, with the
        // sign mirrored for the left hand.
        Matrix4f root = new Matrix4f()
                .rotateX(-Mth.HALF_PI)
                .rotateY((float) Math.PI)
                .translate((leftHand ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        if (weapon.is(DEItems.DATA_SANCTIFIER.get())) {
            SanctifierBakedModel model = SanctifierBakedModel.current();
            // With no current sanctifier baked model, only the base offset is used.
            if (model != null) {
                root.mul(model.primaryHandTransform(context));
            }
        } else {
            BakedModel model = Minecraft.getInstance().getItemRenderer().getModel(
                    weapon, entity.level(), entity, entity.getId());
            PoseStack matrices = new PoseStack();
            // Applies the item model's third-person display transform for this hand into an empty
            // pose stack, whose top matrix is then appended.
            ClientHooks.handleCameraTransforms(matrices, model, context, leftHand);
            root.mul(matrices.last().pose());
        }
        if (entity instanceof AbstractClientPlayer player && player.getSkin().model() == PlayerSkin.Model.SLIM) {
            // Slim skins have 3-pixel arms, so the hand moves half a pixel (0.03125 blocks)
            // sideways, mirrored for the left hand.
            root.m30(root.m30() + (leftHand ? -0.03125F : 0.03125F));
        }
        return root;
    }

    /**
     * Grip point in item space, around which swings pivot and which the arm aims at, with separate
     * values for the sanctifier and for every other item.
     */
    private static Vector3f grip(ItemStack weapon) {
        return weapon.is(DEItems.DATA_SANCTIFIER.get())
                ? new Vector3f(0.0F, 0.0F, -0.085F)
                : new Vector3f(6.0625e-05F, -0.23F, -0.02057875F);
    }
}
