/*
 * Renders a tower's links as line segments in the lines render type, reading the target positions
 * the block entity holds on each frame. Vertices are given relative to the tower's own block. The
 * bounding box and the off-screen flag are widened so that long lines still draw when the tower
 * block itself is out of view.
 */
package com.cyledex.data_energistics.client.render.blockentity;

import com.cyledex.data_energistics.common.blockentity.tower.DataDistributionTowerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a line from the tower to the centre of each target it reaches, as the server last reported
 * them; the tower stays drawn while any of its lines can be seen.
 */
public final class DataDistributionTowerRenderer implements BlockEntityRenderer<DataDistributionTowerBlockEntity> {
    /**
     * An ARGB colour; the top byte is the line's alpha.
     */
    private static final int LINE_COLOR = 0xC045DFF8;

    public DataDistributionTowerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(DataDistributionTowerBlockEntity tower, float partialTick, PoseStack poses, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        // With no targets there is nothing to draw, so no buffer is requested.
        if (tower.targets().isEmpty()) {
            return;
        }
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        PoseStack.Pose pose = poses.last();
        Matrix4f matrix = pose.pose();
        BlockPos origin = tower.getBlockPos();
        for (BlockPos target : tower.targets()) {
            // Both ends are in the tower's block space: its own centre and the target's centre.
            Vector3f end = new Vector3f(target.getX() - origin.getX() + 0.5F, target.getY() - origin.getY() + 0.5F,
                    target.getZ() - origin.getZ() + 0.5F);
            // The lines render type takes a per-vertex normal giving the line's direction, and
            // both ends share it. Example: a target 3 blocks east gives the end (3.5, 0.5, 0.5)
            // and the normal (1, 0, 0).
            Vector3f normal = new Vector3f(end).sub(0.5F, 0.5F, 0.5F).normalize();
            lines.addVertex(matrix, 0.5F, 0.5F, 0.5F).setColor(LINE_COLOR).setNormal(pose, normal.x, normal.y, normal.z);
            lines.addVertex(matrix, end.x, end.y, end.z).setColor(LINE_COLOR).setNormal(pose, normal.x, normal.y, normal.z);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(DataDistributionTowerBlockEntity tower) {
        // True only while there are targets, so a tower with no links is culled as usual.
        return !tower.targets().isEmpty();
    }

    /** The tower's block and every target, so a line is not culled while one of its ends shows. */
    @Override
    public AABB getRenderBoundingBox(DataDistributionTowerBlockEntity tower) {
        // Starts from the tower's block and grows to cover each target's block, since minmax
        // returns the union of the two boxes.
        AABB box = new AABB(tower.getBlockPos());
        for (BlockPos target : tower.targets()) {
            box = box.minmax(new AABB(target));
        }
        return box;
    }
}
