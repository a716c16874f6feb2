/*
 * Builds the orbital construct and its smaller attack echoes from box parts handed to an
 * OrbitalModelRenderer, posed through a shared PoseStack. Callers pass an animation time and a
 * seed, and each moving part derives an angle from both, so the seed shifts the phase per object.
 * Detail trades part and ring segment counts for cost. ring, payload and the rotated echo modes
 * push and pop the pose so the caller's transform is restored, whereas aimDirectedEcho leaves its
 * transform on the stack.
 */
package com.cyledex.data_energistics.client.render.orbital.model;

import com.cyledex.data_energistics.client.render.orbital.animation.OrbitalAnimationClock;
import com.cyledex.data_energistics.client.render.orbital.geometry.OrbitalProjectionPlacement;
import com.cyledex.data_energistics.common.orbital.attack.OrbitalAttackMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class OrbitalConstructModel {
    /**
     * Fixed box in model units around the construct; its x range of ±266 is wider than the ±256
     * rail span.
     */
    public static final AABB BOUNDS = new AABB(-266.0D, -84.0D, -64.0D, 266.0D, 64.0D, 64.0D);
    public static final AABB ECHO_BOUNDS = new AABB(-96.0D, -96.0D, -96.0D, 96.0D, 96.0D, 96.0D);
    private OrbitalConstructModel() {}

    /**
     * Rotates the pose so the model's -Y axis points along direction, then moves 20.5 units along
     * the new local +Y, which is opposite to direction; the pose stays modified for the caller.
     */
    public static void aimDirectedEcho(PoseStack poses, Vec3 direction) {
        Vec3 unit = direction.normalize();
        poses.mulPose(new Quaternionf().rotationTo(0.0F, -1.0F, 0.0F, (float)unit.x, (float)unit.y, (float)unit.z));
        poses.translate(0.0D, 20.5D, 0.0D);
    }

    public static void render(
        PoseStack poses,
        OrbitalModelRenderer renderer,
        OrbitalProjectionPlacement.Detail detail,
        double time,
        long seed,
        boolean redeploying
    ) {
        // Body and payload angles repeat every 720 and 2400 ticks respectively.
        float turn = OrbitalAnimationClock.angle(time, seed, 720.0D);
        float slowTurn = OrbitalAnimationClock.angle(time, seed, 2400.0D);
        // While redeploying, rails and rings swing outward by 0 to 10 units, following the
        // 720-tick turn.
        float spread = redeploying ? 5.0F + 5.0F * Mth.sin(turn) : 0.0F;
        // Rails are split into equal sections over 512 units: 2 of 256 when distant, otherwise 8
        // of 64.
        int sections = detail == OrbitalProjectionPlacement.Detail.DISTANT ? 2 : 8;
        float sectionLength = 512.0F / sections;
        for (int i = 0; i < sections; i++) {
            // Section centres with 8 sections are -224, -160 … 224, so the rails span -256 to 256.
            double x = -256.0D + sectionLength * (i + 0.5D);
            renderer.part(poses, OrbitalModelPart.RAIL, x, 0.0D, -18.0F - spread, sectionLength, 12.0F, 12.0F);
            renderer.part(poses, OrbitalModelPart.RAIL, x, 0.0D, 18.0F + spread, sectionLength, 12.0F, 12.0F);
        }
        renderer.part(poses, OrbitalModelPart.CORE, -32.0D, 0.0D, 0.0D, 84.0F, 52.0F, 64.0F);
        renderer.part(poses, OrbitalModelPart.CRADLE, -32.0D, -49.0D, 0.0D, 44.0F, 48.0F, 44.0F);
        // The payload bobs 1.2 units with the main turn while spinning on the slow one.
        payload(poses, renderer, -32.0D, -50.0D + Mth.sin(turn) * 1.2D, 0.0D, 16.0F, slowTurn);
        for (int i = 0; i < 4; i++) {
            // The two middle rings are 5 units wider: radii 38, 43, 43, 38 plus spread, at x 72,
            // 114, 156 and 198.
            float radius = 38 + (i == 1 || i == 2 ? 5 : 0) + spread;
            // Periods are 240, 320, 400 and 480 ticks, and the sign flip below makes neighbouring
            // rings counter-rotate.
            float ringTurn = OrbitalAnimationClock.angle(time, seed, 240 + i * 80);
            float rotation = i % 2 == 0 ? ringTurn : -ringTurn;
            ring(poses, renderer, detail, 72 + i * 42, radius, 7.0F, rotation);
        }
        // Side struts and end pods appear only at FULL detail; side -1 and 1 mirror them in y and
        // z.
        if (detail == OrbitalProjectionPlacement.Detail.FULL) {
            for (int side = -1; side <= 1; side += 2) {
                renderer.part(poses, OrbitalModelPart.RAIL, -116.0D, 20 * side, 28 * side, 80.0F, 3.0F, 14.0F);
                renderer.part(poses, OrbitalModelPart.CORE, -242.0D, 0.0D, 18.0D * side, 18.0F, 18.0F, 18.0F);
            }
        }
    }

    /**
     * Draws one attack-mode echo at the current pose; the 480-tick angle drives both the spin and
     * the charge pulse.
     */
    public static void echo(
        PoseStack poses,
        OrbitalModelRenderer renderer,
        OrbitalProjectionPlacement.Detail detail,
        OrbitalAttackMode mode,
        double time,
        long seed,
        boolean charging
    ) {
        float turn = OrbitalAnimationClock.angle(time, seed, 480.0D);
        // charge stays at 1 when not charging; while charging it pulses between 0 and 1 every 240
        // ticks, since the angle is doubled.
        float charge = charging ? 0.5F + 0.5F * Mth.sin(turn * 2.0F) : 1.0F;
        switch (mode) {
            case KINETIC -> {
                poses.pushPose();
                // The 90° turn about Z lays the local x axis along the pose's y, so these parts
                // line up vertically.
                poses.mulPose(Axis.ZP.rotationDegrees(90.0F));
                renderer.part(poses, OrbitalModelPart.CORE, 20.0D, 0.0D, 0.0D, 28.0F, 30.0F, 40.0F);
                for (int i = 0; i < 3; i++) {
                    float x = -28 + i * 24;
                    // Rails open from a 9-unit gap at full charge to 13 at zero charge.
                    float gap = 9.0F + (1.0F - charge) * 4.0F;
                    renderer.part(poses, OrbitalModelPart.RAIL, x, 0.0D, -gap, 24.0F, 8.0F, 8.0F);
                    renderer.part(poses, OrbitalModelPart.RAIL, x, 0.0D, gap, 24.0F, 8.0F, 8.0F);
                }
                poses.popPose();
            }
            case DIGITAL_ANNIHILATION -> {
                renderer.part(poses, OrbitalModelPart.CORE, 0.0D, 22.0D, 0.0D, 40.0F, 24.0F, 40.0F);
                renderer.part(poses, OrbitalModelPart.CRADLE, 0.0D, -10.0D, 0.0D, 44.0F, 48.0F, 44.0F);
                payload(poses, renderer, 0.0D, -12.0D, 0.0D, 16.0F, turn);
            }
            case DIRECTED_ENERGY -> {
                poses.pushPose();
                poses.mulPose(Axis.ZP.rotationDegrees(90.0F));
                for (int i = 0; i < 3; i++) {
                    // Three rings at x -18, -4 and 10, each 9 units wider than the last plus up to
                    // 3 from charge, alternating spin.
                    ring(
                        poses,
                        renderer,
                        detail,
                        -18 + i * 14,
                        22 + i * 9 + charge * 3.0F,
                        5.0F,
                        i % 2 == 0 ? turn : -turn
                    );
                }
                renderer.part(poses, OrbitalModelPart.CORE, 28.0D, 0.0D, 0.0D, 16.0F, 24.0F, 24.0F);
                poses.popPose();
            }
        }
    }

    /**
     * Places segments evenly around the local x axis at distance radius, each turned by rotation
     * plus its share of a full turn.
     */
    private static void ring(
        PoseStack poses,
        OrbitalModelRenderer renderer,
        OrbitalProjectionPlacement.Detail detail,
        double x,
        float radius,
        float thickness,
        float rotation
    ) {
        int segments = detail == OrbitalProjectionPlacement.Detail.FULL ? 16 : 8;
        // Side of a regular polygon around the circle, shrunk 7 percent to leave gaps; radius 38
        // with 8 segments gives 2 × 38 × tan(22.5°) × 0.93 ≈ 29.3.
        float tangentSize = 2.0F * radius * (float)Math.tan(Math.PI / segments) * 0.93F;
        for (int i = 0; i < segments; i++) {
            poses.pushPose();
            // The pop at the end of each pass undoes this translate and rotation, so segment
            // angles do not accumulate.
            poses.translate(x, 0.0D, 0.0D);
            poses.mulPose(Axis.XP.rotation(rotation + i * (float)(Math.PI * 2.0D) / segments));
            renderer.part(poses, OrbitalModelPart.RING_SEGMENT, 0.0D, radius, 0.0D, thickness, 8.0F, tangentSize);
            poses.popPose();
        }
    }

    /**
     * Draws a cube of the given size at (x, y, z), spun about the vertical by rotation.
     */
    public static void payload(
        PoseStack poses,
        OrbitalModelRenderer renderer,
        double x,
        double y,
        double z,
        float size,
        float rotation
    ) {
        poses.pushPose();
        poses.translate(x, y, z);
        poses.mulPose(Axis.YP.rotation(rotation));
        // Applied after the yaw, the fixed 12° tilt sits in the cube's own frame, so the spin
        // carries the tilted cube round and it appears to wobble.
        poses.mulPose(Axis.ZP.rotationDegrees(12.0F));
        renderer.part(poses, OrbitalModelPart.PAYLOAD, 0.0D, 0.0D, 0.0D, size, size, size);
        poses.popPose();
    }
}
