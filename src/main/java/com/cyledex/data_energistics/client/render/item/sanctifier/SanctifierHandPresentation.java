/*
 * Decides arm poses and draws first-person hands for the Sanctifier and light saber. `execution`
 * finds the client-side blade entity running an execution for a given caster and is shared with
 * the third-person layer. `preparePlayerPose` sets the model's arm poses before each player
 * render. `renderHand` cancels vanilla first-person hand drawing and draws the primary blade, the
 * charging secondary blade and the arms itself.
 */
package com.cyledex.data_energistics.client.render.item.sanctifier;

import com.cyledex.data_energistics.client.render.item.blade.BladeFirstPersonHand;
import com.cyledex.data_energistics.client.render.item.blade.animation.BladeAttackPlayback;
import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierBakedModel;
import com.cyledex.data_energistics.common.data.DEEnumProxies;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.SanctifierBladeEntity;
import com.cyledex.data_energistics.common.item.powered.LightSaberColorData;
import com.cyledex.data_energistics.common.item.powered.PoweredSwordItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/// Chooses Sanctifier arm poses and renders its first-person hands.
public final class SanctifierHandPresentation {

    private SanctifierHandPresentation() {
    }

    /**
     * Scans every entity the client level renders, so cost grows with entity count on each call.
     * Returns the first Sanctifier blade whose caster id equals the entity's id and whose
     * execution is active. Returns null when no level is loaded or no such blade exists.
     */
    public static @Nullable SanctifierBladeEntity execution(LivingEntity data) {
        ClientLevel world = Minecraft.getInstance().level;
        if (world == null) {
            return null;
        }
        for (Entity projectile : world.entitiesForRendering()) {
            if (projectile instanceof SanctifierBladeEntity blade &&
                    blade.getCasterId() == data.getId() &&
                    blade.isExecutionActive()) {
                return blade;
            }
        }
        return null;
    }

    /// Applies arm poses to the player model before it renders.
    public static void preparePlayerPose(RenderPlayerEvent.Pre event) {
        Player data = event.getEntity();
        if (data.isSpectator()) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model = event.getRenderer().getModel();
        SanctifierCarryPlayback playback = SanctifierCarryPlayback.find(data);
        // Matches the case in which the third-person layer skips the right arm and draws the
        // weapon itself, so that arm takes the blade-motion pose.
        boolean occupied =
                execution(data) != null ||
                playback != null && playback.state().carried() && playback.transitioning();
        if (occupied) {
            model.rightArmPose = DEEnumProxies.BLADE_MOTION.getValue();
        } else if (BladeAttackPlayback.motion(data, event.getPartialTick()) != null) {
            if (data.getMainHandItem().is(DEItems.DATA_SANCTIFIER.get()) || data.getMainArm() == HumanoidArm.RIGHT) {
                model.rightArmPose = DEEnumProxies.BLADE_MOTION.getValue();
            } else {
                model.leftArmPose = DEEnumProxies.BLADE_MOTION.getValue();
            }
        } else if (data.getMainHandItem().is(DEItems.DATA_SANCTIFIER.get())) {
            model.rightArmPose = DEEnumProxies.BLADE_MOTION.getValue();
        } else if (data.getMainHandItem().is(DEItems.DATA_LIGHT_SABER.get())) {
            if (data.getMainArm() == HumanoidArm.RIGHT) {
                model.rightArmPose = DEEnumProxies.BLADE_MOTION.getValue();
            } else {
                model.leftArmPose = DEEnumProxies.BLADE_MOTION.getValue();
            }
        }
        // Runs after the branches above and overrides them: charging poses both arms. Otherwise a
        // Sanctifier held with an empty offhand forces the left arm to the empty pose.
        if (SanctifierSecondaryPose.isCharging(data)) {
            model.rightArmPose = DEEnumProxies.BLADE_MOTION.getValue();
            model.leftArmPose = DEEnumProxies.BLADE_MOTION.getValue();
        } else if (data.getMainHandItem().is(DEItems.DATA_SANCTIFIER.get()) && data.getOffhandItem().isEmpty()) {
            model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        }
    }

    public static void renderHand(RenderHandEvent event) {
        LocalPlayer data = Minecraft.getInstance().player;
        if (data == null) {
            return;
        }
        SanctifierCarryPlayback playback = SanctifierCarryPlayback.find(data);
        var execution = execution(data);
        boolean active = data.getMainHandItem().is(DEItems.DATA_SANCTIFIER.get());
        // Returns early unless a Sanctifier is held, an execution is running, or a carried weapon
        // is mid-transition. In the last two cases the weapon is drawn even when it is not in
        // hand.
        if (!active && execution == null && (playback == null || !playback.state().carried() || !playback.transitioning())) {
            return;
        }
        SanctifierBakedModel model = SanctifierBakedModel.current();
        if (model == null) {
            return;
        }
        // The offhand pass is hidden only while a Sanctifier is held; otherwise vanilla draws the
        // offhand normally.
        if (event.getHand() == InteractionHand.OFF_HAND) {
            if (active) {
                event.setCanceled(true);
            }
            return;
        }
        // The vanilla main-hand pass is cancelled before the scoping check, so nothing at all is
        // drawn for it while scoping.
        event.setCanceled(true);
        if (data.isScoping()) {
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        ItemStack weapon = active
                ? data.getMainHandItem()
                : playback == null ? DEItems.DATA_SANCTIFIER.toStack() : playback.weapon();
        // Resting first-person spot on the right of the view, combined with the model's
        // first-person right-hand transform. The secondary below uses the same spot mirrored on X.
        Matrix4f resting = new Matrix4f()
                .translation(0.56F, -0.52F, -0.72F)
                .mul(model.primaryHandTransform(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND));
        if (SanctifierSecondaryPose.isCharging(data)) {
            float pickup = SanctifierSecondaryPose.pickupProgress(data, event.getPartialTick());
            Matrix4f restingSecondary = new Matrix4f()
                    .translation(-0.56F, -0.52F, -0.72F)
                    .mul(model.secondaryHandTransform(ItemDisplayContext.FIRST_PERSON_LEFT_HAND, true));
            // Slides the secondary up into view as pickup rises. At progress 0 it sits 0.15 left
            // and 0.8 below its resting spot; at 0.5 the offset is (-0.075, -0.4); at 1 it rests
            // in place.
            Matrix4f secondary = new Matrix4f()
                    .translation(-(1.0F - pickup) * 0.15F, -(1.0F - pickup) * 0.8F, 0.0F)
                    .mul(restingSecondary);
            model.renderSecondary(
                    weapon,
                    poseStack,
                    event.getMultiBufferSource(),
                    event.getPackedLight(),
                    secondary,
                    LightSaberColorData.getSanctifierAnimatedColor(data.level().getGameTime()),
                    ((PoweredSwordItem) weapon.getItem()).getAECurrentPower(weapon) > 0
            );
            // The left arm is placed at the blade transform shifted -0.02057875 on Z, the same Z
            // offset as the secondary's grip point.
            BladeFirstPersonHand.render(
                    data,
                    poseStack,
                    event.getMultiBufferSource(),
                    event.getPackedLight(),
                    new Matrix4f(secondary).translate(0.0F, 0.0F, -0.02057875F),
                    HumanoidArm.LEFT
            );
        }
        // Priority is execution pose, then carry transition, then attack or rest, so an execution
        // overrides any attack motion.
        Matrix4f transform;
        if (execution != null) {
            transform = SanctifierExecutionPose.sample(
                    execution.getPhaseTicks() + event.getPartialTick(),
                    resting
            );
        } else if (playback != null && playback.transitioning()) {
            transform = SanctifierCarryPose.firstPerson(
                    playback.progress(event.getPartialTick()),
                    resting
            );
        } else {
            transform = new Matrix4f(resting);
            Matrix4f attack = BladeAttackPlayback.motion(data, event.getPartialTick());
            if (attack != null) {
                // Shifting to -0.085 on Z, applying the attack and shifting back makes the attack
                // pivot about that point rather than the model origin. That is the same point the
                // right arm is drawn at below.
                transform.translate(0.0F, 0.0F, -0.085F)
                        .mul(attack)
                        .translate(0.0F, 0.0F, 0.085F);
            }
        }
        model.renderPrimary(weapon, poseStack, event.getMultiBufferSource(), event.getPackedLight(), transform);
        BladeFirstPersonHand.render(
                data,
                poseStack,
                event.getMultiBufferSource(),
                event.getPackedLight(),
                new Matrix4f(transform).translate(
                        0.0F,
                        0.0F,
                        -0.085F
                ),
                HumanoidArm.RIGHT
        );
    }
}
