/*
 * Draws a research station's three laser-head models, the item held in its target slot, and, while
 * the station is working, a thin beam from each head down to the workbench height. render turns
 * the pose stack to the block's horizontal facing and draws the target item. It then builds each
 * head's matrix from a phase shared by all heads and draws the head model and its beam. beam
 * reuses that same matrix to find where each beam edge meets the workbench height, so moving a
 * head or changing WORKBENCH_Y also changes where its beam ends. The phase wraps every
 * SWING_PERIOD_TICKS ticks, and each head offsets it by its own amount.
 */
package com.cyledex.data_energistics.client.render.research;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.block.research.ResearchStationBlock;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/// Renders the research station's laser heads, their beams while working, and the target item.
///
/// Head positions and pivots are given in 16-pixel block-model units.
public final class ResearchStationRenderer implements BlockEntityRenderer<ResearchStationBlockEntity> {

    /// Model displayed when the station is not in use.
    public static final ModelResourceLocation HEAD_OFF =
            ModelResourceLocation.standalone(Data_Energistics.id("block/research/laser_head_off"));

    /// Model displayed while the station is working.
    public static final ModelResourceLocation HEAD_ON =
            ModelResourceLocation.standalone(Data_Energistics.id("block/research/laser_head_on"));

    // Lens center in the head model's block space; the beam starts here.
    private static final float EMITTER_X = 0.5F;
    private static final float EMITTER_Y = 0.375F;
    private static final float EMITTER_Z = 0.5F;

    // Position of the workbench top the beams aim at, relative to the station.
    private static final float WORKBENCH_X = -0.5F;
    /**
     * In station space; beams end at this height, and the target item is drawn ITEM_HEIGHT_OFFSET
     * above it.
     */
    private static final float WORKBENCH_Y = 1.125625F;
    private static final float WORKBENCH_Z = 0.5F;

    // Extra height of the target item above the workbench top.
    private static final float ITEM_HEIGHT_OFFSET = 0.125F;

    // Rotation applied to target items that are not blocks.
    private static final float TARGET_YAW_DEGREES = 45.0F;
    private static final float TARGET_FRONT_ROTATION_DEGREES = 90.0F;
    /**
     * Animation amplitudes in degrees, applied only while working; one full animation cycle lasts
     * SWING_PERIOD_TICKS ticks.
     */
    private static final float SWING_DEGREES = 10.0F;
    private static final float YAW_DEGREES = 14.0F;
    private static final float PITCH_DEGREES = 4.0F;
    private static final int SWING_PERIOD_TICKS = 80;
    /**
     * Packed colour set on every beam vertex.
     */
    private static final int BEAM_COLOR = 0x80A8FFE0;

    /**
     * Attachment and pivot are in 1/16-block units. The phase offsets 0, 2π/3 and 4π/3 put the
     * three heads a third of a cycle apart.
     */
    private static final HeadPlacement[] HEADS = {
            new HeadPlacement(
                    new Vec3(-13.5D, 22.375D, 8.0D), new Vec3(7.89403D, 7.90433D, 8.0D),
                    Axis.ZP, 67.5F, 45.0F, 0.0F, 0.0F),
            new HeadPlacement(
                    new Vec3(-8.0D, 25.25D, 14.5D), new Vec3(8.0D, 8.0D, 8.0D),
                    Axis.XP, 67.5F, 40.0F, 90.0F, (float) (Math.PI * 2.0D / 3.0D)),
            new HeadPlacement(
                    new Vec3(-7.90433D, 30.89403D, 8.0D), new Vec3(7.09567D, 8.89403D, 8.0D),
                    Axis.ZP, 0.0F, 0.0F, 0.0F, (float) (4.0D * Math.PI / 3.0D))};

    private final BlockRenderDispatcher renderer;
    private final ItemRenderer itemRenderer;

    public ResearchStationRenderer(final BlockEntityRendererProvider.Context context) {
        this.renderer = context.getBlockRenderDispatcher();
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public AABB getRenderBoundingBox(final ResearchStationBlockEntity host) {
        // The box covers the block grown by one on every side and then stretched one more upward,
        // so it spans one block below to three above. Heads hung about two blocks up and out to
        // the side are still drawn when the block itself is off screen.
        return new AABB(host.getBlockPos()).inflate(1.0D).expandTowards(0.0D, 1.0D, 0.0D);
    }

    @Override
    public void render(
            final ResearchStationBlockEntity host, final float partialTick, final PoseStack poses,
            final MultiBufferSource buffers, final int light, final int overlay) {
        final Level level = host.getLevel();
        // Without a level there is no game time, so nothing is drawn.
        if (level == null) return;

        final boolean working = host.working();
        // Game time is reduced mod 80 before the partial tick is added, which keeps the float
        // small and precise; the result runs from 0 to 2π. Example: time 100 with partial 0.5
        // gives (20 + 0.5) * 2π / 80 ≈ 1.61 rad.
        final float time = (level.getGameTime() % SWING_PERIOD_TICKS + partialTick)
                * (float) (Math.PI * 2.0D) / SWING_PERIOD_TICKS;
        final BakedModel model = Minecraft.getInstance().getModelManager()
                .getModel(working ? HEAD_ON : HEAD_OFF);
        final BlockState state = host.getBlockState();
        // The fixed seed and empty model data give the same layer set every frame; each layer is
        // mapped to an entity render type when the head is drawn.
        final ChunkRenderTypeSet layers = model.getRenderTypes(state, RandomSource.create(42L), ModelData.EMPTY);

        poses.pushPose();
        try {
            // This rotates about the block centre: move to the centre, turn, then move back. The
            // NORTH angle is 0, so every position constant is laid out for a north-facing station.
            poses.translate(0.5D, 0.0D, 0.5D);
            final float angle = switch (host.getBlockState().getValue(ResearchStationBlock.FACING)) {
                case NORTH -> 0.0F;
                case SOUTH -> -180.0F;
                case WEST -> 90.0F;
                case EAST -> -90.0F;
                default -> throw new IllegalStateException("Research facing must be horizontal");
            };
            poses.mulPose(Axis.YP.rotationDegrees(angle));
            poses.translate(-0.5D, 0.0D, -0.5D);

            // The target item is drawn inside the facing rotation, so it turns with the block.
            renderTarget(host, poses, buffers, light);

            for (final HeadPlacement head : HEADS) {
                // All heads share the same time; each head's own offset is added inside transform.
                final Matrix4f placement = head.transform(working, time);
                poses.pushPose();
                try {
                    poses.mulPose(placement);
                    for (final RenderType layer : layers) {
                        renderer.getModelRenderer().renderModel(
                                poses.last(), buffers.getBuffer(RenderTypeHelper.getEntityRenderType(layer, false)),
                                state, model, 1.0F, 1.0F, 1.0F, light, overlay, ModelData.EMPTY, layer);
                    }
                    // beam receives the placement matrix separately because the pose stack also
                    // holds the facing and camera transforms; only the placement maps head space
                    // to station heights.
                    if (working) beam(poses, buffers.getBuffer(RenderType.lightning()), placement);
                } finally {
                    // Popping after each head stops one head's placement from stacking onto the
                    // next.
                    poses.popPose();
                }
            }
        } finally {
            poses.popPose();
        }
    }

    private void renderTarget(
            final ResearchStationBlockEntity host, final PoseStack poses, final MultiBufferSource buffers,
            final int light) {
        final ItemStack target = host.targetInventory().getStackInSlot(0);
        if (target.isEmpty()) return;

        poses.pushPose();
        try {
            // Position first, then rotate in place.
            // Rotating before translating would orbit the stack around the origin.
            poses.translate(WORKBENCH_X, WORKBENCH_Y + ITEM_HEIGHT_OFFSET, WORKBENCH_Z);
            // Block items are left unrotated; any other item gets a yaw and then a roll about its
            // own position.
            if (!(target.getItem() instanceof BlockItem)) {
                // Non-block items get an extra yaw and roll.
                poses.mulPose(Axis.YN.rotationDegrees(TARGET_YAW_DEGREES));
                poses.mulPose(Axis.ZN.rotationDegrees(TARGET_FRONT_ROTATION_DEGREES));
            }
            // The seed comes from the packed block position cast to int, so a station gets the
            // same random model variant every frame.
            itemRenderer.renderStatic(
                    target, ItemDisplayContext.GROUND, light, OverlayTexture.NO_OVERLAY,
                    poses, buffers, host.getLevel(), (int) host.getBlockPos().asLong());
        } finally {
            poses.popPose();
        }
    }

    private static void beam(final PoseStack poses, final VertexConsumer vertices, final Matrix4f placement) {
        // This matrix already includes the head placement, so beam vertices are given in the head
        // model's local coordinates.
        final Matrix4f matrix = poses.last().pose();

        // Height of the lens center in the station's space.
        final float emitY = placement.m01() * 0.5F + placement.m11() * 0.375F
                + placement.m21() * 0.5F + placement.m31();

        // Beam length along local Y down to the workbench height, and how that height shifts
        // per unit of local X and Z.
        final float clipT = (emitY - WORKBENCH_Y) / placement.m11();
        // Station height is m01·x + m11·y + m21·z + m31. Holding it fixed, a shift dx in local X
        // needs y to move by −dx·m01/m11, and likewise for Z. clipT is the drop in local Y from
        // the lens to the workbench height.
        final float slopeX = placement.m01() / placement.m11();
        final float slopeZ = placement.m21() / placement.m11();

        // Draw a thin square tube in the head's local space; each corner ends where it
        // meets the workbench height.
        final float radius = 0.014F;
        // The four corners sit at 0°, 90°, 180° and 270° around the lens centre at a radius of
        // 0.014 blocks; each pass joins two neighbouring corners into one side quad.
        for (int side = 0; side < 4; ++side) {
            final double firstAngle = side * Math.PI / 2.0D;
            final double secondAngle = (side + 1) * Math.PI / 2.0D;
            final float firstX = EMITTER_X + (float) Math.cos(firstAngle) * radius;
            final float firstZ = EMITTER_Z + (float) Math.sin(firstAngle) * radius;
            final float secondX = EMITTER_X + (float) Math.cos(secondAngle) * radius;
            final float secondZ = EMITTER_Z + (float) Math.sin(secondAngle) * radius;
            // This solves each corner's own lower end so that it lands exactly on the workbench
            // height. A corner offset by +radius in X ends radius·slopeX lower than the centre
            // line.
            final float firstClipY = EMITTER_Y - clipT - (firstX - EMITTER_X) * slopeX
                    - (firstZ - EMITTER_Z) * slopeZ;
            final float secondClipY = EMITTER_Y - clipT - (secondX - EMITTER_X) * slopeX
                    - (secondZ - EMITTER_Z) * slopeZ;
            // Vertices go top-first, top-second, bottom-second, bottom-first, giving one quad per
            // side with position and colour only.
            vertices.addVertex(matrix, firstX, EMITTER_Y, firstZ).setColor(BEAM_COLOR);
            vertices.addVertex(matrix, secondX, EMITTER_Y, secondZ).setColor(BEAM_COLOR);
            vertices.addVertex(matrix, secondX, secondClipY, secondZ).setColor(BEAM_COLOR);
            vertices.addVertex(matrix, firstX, firstClipY, firstZ).setColor(BEAM_COLOR);
        }
    }

    /**
     * One head's fixed pose: where it attaches, which point of its model sits there, its swing
     * axis, its idle and working swing angles, a fixed yaw and its phase offset.
     */
    private record HeadPlacement(
            Vec3 attachment, Vec3 modelPivot, Axis swingAxis, float idleDegrees,
            float workingDegrees, float yawDegrees, float phaseOffset) {
        /**
         * The matrix is built by right-multiplication, so vertices go through the steps in reverse
         * order. They are moved so the pivot is at the origin, turned by the fixed yaw, then
         * swung, and finally placed at the attachment. Example for the first idle head: pivot
         * (7.894, 7.904, 8)/16 moves to the origin, the model rolls 67.5° about +Z, and it ends at
         * (−0.844, 1.398, 0.5).
         */
        private Matrix4f transform(final boolean working, final float phase) {
            final Matrix4f transform = new Matrix4f()
                    .translation(
                            (float) attachment.x / 16.0F, (float) attachment.y / 16.0F,
                            (float) attachment.z / 16.0F);
            if (working) {
                // Yaw and swing share headPhase; pitch uses twice the base phase plus the offset,
                // so it runs two cycles per period.
                final float headPhase = phase + phaseOffset;
                transform.rotateY(Mth.cos(headPhase) * YAW_DEGREES * Mth.DEG_TO_RAD)
                        .rotate(swingAxis.rotationDegrees(workingDegrees + Mth.sin(headPhase) * SWING_DEGREES))
                        .rotateX(Mth.sin(phase * 2.0F + phaseOffset) * PITCH_DEGREES * Mth.DEG_TO_RAD);
            } else {
                // When idle the pose does not depend on time; only the fixed idle angle is
                // applied.
                transform.rotate(swingAxis.rotationDegrees(idleDegrees));
            }
            return transform
                    .rotateY(yawDegrees * Mth.DEG_TO_RAD)
                    .translate(
                            (float) -modelPivot.x / 16.0F, (float) -modelPivot.y / 16.0F,
                            (float) -modelPivot.z / 16.0F);
        }
    }
}
