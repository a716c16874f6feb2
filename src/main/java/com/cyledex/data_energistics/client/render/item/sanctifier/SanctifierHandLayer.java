/*
 * Draws a player's held and carried Sanctifier and light saber in third person, replacing parts of
 * the vanilla held-item layer. `render` records the partial tick and runs the vanilla layer, which
 * calls back into `renderArmWithItem` for each arm. It then draws the Sanctifier during an
 * execution, the primary blade on the body or mid-draw, and the secondary blade on the body or
 * being picked up into the left hand. Both paths read the same shared client state: the carry
 * playback, any active execution blade, the attack motion and the current baked model, which may
 * be absent.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier;

import com.cyledex.data_energistics.client.render.item.blade.BladeThirdPersonPose;
import com.cyledex.data_energistics.client.render.item.blade.animation.BladeAttackPlayback;
import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierBakedModel;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.SanctifierBladeEntity;
import com.cyledex.data_energistics.common.item.powered.LightSaberColorData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/// Renders Sanctifier third-person hands and back posture.
public final class SanctifierHandLayer extends PlayerItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Partial tick of the frame being drawn, set at the top of `render` before `super.render`
     * runs, because `renderArmWithItem` gets no partial tick of its own and reads it from here to
     * sample the attack motion.
     */
    private float partialTick;

    public SanctifierHandLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            ItemInHandRenderer itemRenderer
    ) {
        super(parent, itemRenderer);
    }

    /**
     * Called once per arm by the vanilla layer; chooses between skipping the arm, custom light
     * saber drawing, custom Sanctifier drawing, or the vanilla item path.
     */
    @Override
    protected void renderArmWithItem(
            LivingEntity livingEntity,
            ItemStack itemStack,
            ItemDisplayContext ctx,
            HumanoidArm arm,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        ItemStack main = livingEntity.getMainHandItem();
        // Only players can have a carry playback; other living entities get null and never take
        // the carry-transition branch.
        SanctifierCarryPlayback playback = livingEntity instanceof Player player
                ? SanctifierCarryPlayback.find(player)
                : null;
        SanctifierBladeEntity execution = SanctifierHandPresentation.execution(livingEntity);
        // While an execution is active or a carried weapon is moving between body and hand,
        // `render` draws the weapon itself. The right arm draws nothing here so the weapon is not
        // drawn twice.
        if (arm == HumanoidArm.RIGHT &&
                (execution != null
                        || playback != null && playback.state().carried() && playback.transitioning())) {
            return;
        }
        // Null when no attack is playing; each custom branch below then uses the resting hand pose
        // instead of the attack pose.
        Matrix4f attack = BladeAttackPlayback.motion(livingEntity, this.partialTick);
        if (!main.is(DEItems.DATA_SANCTIFIER.get())) {
            // A light saber is drawn with custom posing only on the entity's main arm, using
            // `ItemDisplayContext.NONE` so the pose matrix alone places it. The boolean marks
            // left-arm rendering for the item renderer.
            if (main.is(DEItems.DATA_LIGHT_SABER.get()) && arm == livingEntity.getMainArm()) {
                ItemRenderer image = Minecraft.getInstance().getItemRenderer();
                BakedModel base = image.getModel(main, livingEntity.level(), livingEntity, livingEntity.getId());
                poseStack.pushPose();
                poseStack.mulPose(attack == null
                        ? BladeThirdPersonPose.restingHand(this.getParentModel(), livingEntity, main, arm)
                        : BladeThirdPersonPose.attack(this.getParentModel(), livingEntity, main, arm, attack));
                image.render(
                        main,
                        ItemDisplayContext.NONE,
                        arm == HumanoidArm.LEFT,
                        poseStack,
                        buffer,
                        packedLight,
                        OverlayTexture.NO_OVERLAY,
                        base
                );
                poseStack.popPose();
                return;
            }
            // Any other main-hand item, or a light saber on the off arm, goes through the
            // unchanged vanilla path.
            super.renderArmWithItem(livingEntity, itemStack, ctx, arm, poseStack, buffer, packedLight);
            return;
        }
        // With a Sanctifier in the main hand, the left arm always shows the offhand item, passed
        // explicitly rather than the arm's own stack, so a left-handed main arm still draws the
        // offhand item here.
        if (arm == HumanoidArm.LEFT) {
            boolean charging = SanctifierSecondaryPose.isCharging(livingEntity);
            // The offhand item is hidden while the secondary blade is being picked up.
            if (!charging) {
                super.renderArmWithItem(
                        livingEntity,
                        livingEntity.getOffhandItem(),
                        ctx,
                        arm,
                        poseStack,
                        buffer,
                        packedLight
                );
            }
            return;
        }
        // The Sanctifier is always drawn on the right arm, whatever the entity's main arm is. It
        // is skipped with no fallback when no baked model is loaded, and the push/pop keeps the
        // caller's stack balanced either way.
        poseStack.pushPose();
        SanctifierBakedModel model = SanctifierBakedModel.current();
        if (model != null) {
            Matrix4f local = attack == null
                    ? BladeThirdPersonPose.restingHand(this.getParentModel(), livingEntity, main, arm)
                    : BladeThirdPersonPose.attack(this.getParentModel(), livingEntity, main, arm, attack);
            model.renderPrimary(
                    main,
                    poseStack,
                    buffer,
                    packedLight,
                    local
            );
        }
        poseStack.popPose();
    }

    @Override
    public void render(
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        AbstractClientPlayer livingEntity,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch
    ) {
        // Must be set before `super.render`, since that call reaches `renderArmWithItem`, which
        // reads this field.
        this.partialTick = partialTick;
        super.render(poseStack, bufferSource, packedLight, livingEntity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
        // Hidden players still get their vanilla held items above, but never any body-mounted
        // gear.
        if (livingEntity.isSpectator() || livingEntity.isInvisible()) {
            return;
        }
        SanctifierBakedModel model = SanctifierBakedModel.current();
        if (model == null) {
            return;
        }
        // With an active execution, the primary blade is drawn along the execution path, sampled
        // at phase ticks plus partial tick. Without a playback, a fresh default Sanctifier stack
        // stands in for the weapon.
        SanctifierCarryPlayback playback = SanctifierCarryPlayback.find(livingEntity);
        var execution = SanctifierHandPresentation.execution(livingEntity);
        if (execution != null) {
            ItemStack weapon = playback == null
                    ? DEItems.DATA_SANCTIFIER.toStack()
                    : playback.weapon();
            model.renderPrimary(
                    weapon,
                    poseStack,
                    bufferSource,
                    packedLight,
                    BladeThirdPersonPose.execution(
                            this.getParentModel(),
                            livingEntity,
                            weapon,
                            execution.getPhaseTicks() + partialTick
                    )
            );
        }
        // Body-mounted drawing below needs a playback whose state reports the weapon as carried.
        if (playback == null || !playback.state().carried()) {
            return;
        }
        ItemStack weapon = playback.weapon();
        // The body bone's transform is captured on a fresh stack, so `body` holds only the
        // model-space body pose. The outer `poseStack` still supplies the entity transform when
        // the blades render.
        PoseStack bodyPose = new PoseStack();
        this.getParentModel().body.translateAndRotate(bodyPose);
        Matrix4f body = bodyPose.last().pose();
        poseStack.pushPose();
        // Young models get the mounted gear halved in scale and offset by 0.75 on Y.
        if (this.getParentModel().young) {
            poseStack.translate(0.0, 0.75, 0.0);
            poseStack.scale(0.5F, 0.5F, 0.5F);
        }
        // The primary blade is drawn from the body mount unless it is selected and settled in
        // hand. While transitioning, `draw` blends between the mount and the resting hand by
        // playback progress. It is skipped during an execution, which already drew the primary
        // above.
        if ((!playback.selected() || playback.transitioning()) && execution == null) {
            Matrix4f resting = SanctifierCarryPose.mounted(body);
            Matrix4f hand = BladeThirdPersonPose.restingHand(this.getParentModel(), livingEntity, weapon, HumanoidArm.RIGHT);
            model.renderPrimary(
                    weapon,
                    poseStack,
                    bufferSource,
                    packedLight,
                    SanctifierCarryPose.draw(resting, hand, body, playback.progress(partialTick))
            );
        }
        // A deployed state has no secondary on the body, so only the stack push is undone.
        if (playback.state().deployed()) {
            poseStack.popPose();
            return;
        }
        // The secondary blade sits at its body mount unless the held Sanctifier is charging. Then
        // a left-hand matrix is built from the arm bone, turned -90° on X and 180° on Y, offset,
        // and combined with the model's held-secondary transform. `pickup` blends from mount to
        // hand by eased pickup progress.
        Matrix4f resting = SanctifierSecondaryPose.mounted(body);
        Matrix4f secondaryTransform = resting;
        if (SanctifierSecondaryPose.isCharging(livingEntity)) {
            PoseStack handPose = new PoseStack();
            this.getParentModel().translateToHand(HumanoidArm.LEFT, handPose);
            handPose.mulPose(Axis.XP.rotationDegrees(-90F));
            handPose.mulPose(Axis.YP.rotationDegrees(180F));
            handPose.translate(-0.0625, 0.125, -0.625);
            Matrix4f hand = new Matrix4f(handPose.last().pose()).mul(model.secondaryHandTransform(ItemDisplayContext.THIRD_PERSON_LEFT_HAND, true));
            secondaryTransform = SanctifierSecondaryPose.pickup(
                    resting,
                    hand,
                    SanctifierSecondaryPose.pickupProgress(livingEntity, partialTick)
            );
        }
        // The secondary's colour animates with world game time, and the playback state decides
        // whether it renders as powered.
        model.renderSecondary(
                weapon,
                poseStack,
                bufferSource,
                packedLight,
                secondaryTransform,
                LightSaberColorData.getSanctifierAnimatedColor(livingEntity.level().getGameTime()),
                playback.state().powered()
        );
        poseStack.popPose();
    }

}
