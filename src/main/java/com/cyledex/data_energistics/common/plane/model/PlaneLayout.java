/*
 * Maps plane slots to world positions and to cells of a shared 5x5 segment grid for a given
 * variant and facing. up and right give the in-plane axes, bodyPosition lays face slots out row by
 * row from the top-left, and targetPosition stacks face layers outward along the facing.
 */
package com.cyledex.data_energistics.common.plane.model;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record PlaneLayout(AreaPlaneVariant variant, Direction facing) {

    public Direction up() {
        return switch (this.facing) {
            case UP -> Direction.NORTH;
            case DOWN -> Direction.SOUTH;
            default -> Direction.UP;
        };
    }

    public Direction right() {
        return this.facing.getAxis().isVertical() ? Direction.EAST : this.facing.getCounterClockWise();
    }

    /**
     * For width 3, radius is 1: slot 0 goes one step left and one up, slot 4 is the centre, slot 8
     * one right and one down.
     */
    public BlockPos bodyPosition(BlockPos center, int slot) {
        var radius = this.variant.getWidth() / 2;
        return center
                .relative(this.right(), slot % this.variant.getWidth() - radius)
                .relative(this.up(), radius - slot / this.variant.getWidth());
    }

    public BlockPos targetPosition(BlockPos center, int slot) {
        var face = this.variant.getFaceCellCount();
        // slot / face picks the layer; for width 3, slot 10 uses face slot 1 and sits 2 blocks out
        // from the face.
        return this.bodyPosition(center, slot % face).relative(this.facing, 1 + slot / face);
    }

    // Maps a face slot onto the shared 5x5 segment grid, centred
    public int segmentIndex(int slot) {
        var inset = 2 - this.variant.getWidth() / 2;
        // For width 3 the inset is 1, so face slot 4 maps to (1 + 1) * 5 + 1 + 1 = 12, the centre
        // of the 5x5 grid.
        return (slot / this.variant.getWidth() + inset) * 5 + slot % this.variant.getWidth() + inset;
    }

    public boolean containsSegment(int segment) {
        var radius = this.variant.getWidth() / 2;
        return Math.abs(segment % 5 - 2) <= radius && Math.abs((segment / 5) - 2) <= radius;
    }

    public static BlockPos centerFromSegment(BlockPos position, Direction facing, int segment) {
        var layout = new PlaneLayout(AreaPlaneVariant.EXTREMELY_LARGE_FORMATION, facing);
        // Reverses a segment index into its plane centre using the 5x5 grid; segment 12 returns
        // the position unchanged.
        return position.relative(layout.right(), 2 - segment % 5).relative(layout.up(), segment / 5 - 2);
    }
}
