// Stand-in for LDLib2's TrackedDummyWorld: a client-side virtual level for scenes, holding the blocks put into it.
// A block filter hides positions from rendering; clip finds the first solid block on the ray's block path.
package com.lowdragmc.lowdraglib2.utils.virtuallevel;

import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class TrackedDummyWorld extends Level {
    private final @Nullable Level proxy;
    private Predicate<BlockPos> blockFilter = pos -> true;

    public TrackedDummyWorld() {
        this(null);
    }

    public TrackedDummyWorld(@Nullable Level proxy) {
        super(Level.OVERWORLD, true);
        this.proxy = proxy;
    }

    /** A scene's world knows no recipes. */
    @Override
    public RecipeManager getRecipeManager() {
        return new RecipeManager(registryAccess());
    }

    public void addBlocks(Map<BlockPos, BlockInfo> blocks) {
        blocks.forEach(this::addBlock);
    }

    public void addBlock(BlockPos pos, BlockInfo info) {
        setBlock(pos, info.blockState(), Block.UPDATE_CLIENTS);
    }

    public void removeBlock(BlockPos pos) {
        removeBlock(pos, false);
    }

    public void setBlockFilter(Predicate<BlockPos> blockFilter) {
        this.blockFilter = blockFilter;
    }

    /** Steps along the ray a block at a time and answers the first block with collision, or a miss. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = Math.sqrt(Math.pow(to.x() - from.x(), 2) + Math.pow(to.y() - from.y(), 2) + Math.pow(to.z() - from.z(), 2));
        // Samples the ray every quarter block, so a corner it only grazes can be missed, and
        // ignores the context's shape choice; vanilla clip visits every block crossed.
        int steps = Math.max(1, (int) Math.ceil(length * 4));
        for (int step = 0; step <= steps; step++) {
            double t = (double) step / steps;
            Vec3 point = new Vec3(from.x() + (to.x() - from.x()) * t, from.y() + (to.y() - from.y()) * t, from.z() + (to.z() - from.z()) * t);
            BlockPos pos = BlockPos.containing(point);
            if (getBlockState(pos).hasCollision() && !getBlockState(pos).isAir()) {
                // Always reports the UP face, where vanilla reports the face the ray enters.
                return new BlockHitResult(point, Direction.UP, pos, false);
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }
}
