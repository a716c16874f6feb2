// Stand-in for Minecraft's BlockHitResult: the block and face a player aimed at.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult {
    private final Vec3 location;
    private final BlockPos blockPos;
    private final Direction direction;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this.location = location;
        this.blockPos = blockPos;
        this.direction = direction;
        this.inside = inside;
    }

    /** A hit on the block's centre. */
    public BlockHitResult(BlockPos blockPos, Direction direction) {
        this(blockPos.getCenter(), direction, blockPos, false);
    }

    public Vec3 getLocation() {
        return location;
    }

    public boolean isInside() {
        return inside;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public Direction getDirection() {
        return direction;
    }
}
