/*
 * Checks, builds, verifies and removes the face of an area plane: the plane block sits in the
 * centre face slot and segment blocks fill every other slot. canPlace vets each cell first; place
 * records the old states, runs the caller's centre placement, sets the segments and verifies the
 * result, rolling back on any failure. integrity reports whether the face is complete, partly
 * unloaded or broken, and removeParts clears segments that point at a given centre.
 */
package com.cyledex.data_energistics.common.plane.structure;

import com.cyledex.data_energistics.common.block.plane.AreaPlaneBlock;
import com.cyledex.data_energistics.common.block.plane.AreaPlaneSegmentBlock;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class AreaPlaneStructure {

    private AreaPlaneStructure() {
    }

    /**
     * Fails if any face cell is out of height or border, unloaded, not replaceable, holding a
     * block entity, not interactable by the player, or obstructed for the state it would receive.
     */
    public static boolean canPlace(BlockPlaceContext context, BlockState state) {
        var level = context.getLevel();
        var layout = ((AreaPlaneBlock) state.getBlock()).layout(state);
        var player = context.getPlayer();
        var collision = player == null ? CollisionContext.empty() : CollisionContext.of(player);
        for (int slot = 0; slot < layout.variant().getFaceCellCount(); slot++) {
            var position = layout.bodyPosition(context.getClickedPos(), slot);
            if (level.isOutsideBuildHeight(position) || !level.getWorldBorder().isWithinBounds(position) || !level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4)) {
                return false;
            }
            if (!level.getBlockState(position).canBeReplaced(context) || level.getBlockEntity(position) != null) {
                return false;
            }
            if (player != null && !level.mayInteract(player, position)) {
                return false;
            }
            // The centre slot is face / 2: 4 for width 3, 12 for width 5.
            var future = slot == layout.variant().getFaceCellCount() / 2 ? state : segmentState(layout, slot);
            if (!level.isUnobstructed(future, position, collision)) {
                return false;
            }
        }

        return true;
    }

    public static boolean place(BlockPlaceContext context, BlockState state, BooleanSupplier placeCenter) {
        var level = context.getLevel();
        var center = context.getClickedPos();
        var layout = ((AreaPlaneBlock) state.getBlock()).layout(state);
        // States are captured before the centre is placed so rollback can put every cell back.
        var previous = new ObjectArrayList<BlockState>(layout.variant().getFaceCellCount());
        for (int slot = 0; slot < layout.variant().getFaceCellCount(); slot++) {
            previous.add(level.getBlockState(layout.bodyPosition(center, slot)));
        }
        if (!placeCenter.getAsBoolean()) {
            return false;
        }
        for (int slot = 0; slot < layout.variant().getFaceCellCount(); slot++) {
            // The centre is skipped because placeCenter already set it; a failed segment set
            // undoes everything done so far.
            if (slot != layout.variant().getFaceCellCount() / 2 && !level.setBlock(layout.bodyPosition(center, slot), segmentState(layout, slot), Block.UPDATE_ALL)) {
                rollback(level, center, state, layout, previous);
                return false;
            }
        }

        // The finished face is checked once more; anything but COMPLETE, including an unloaded
        // cell, is undone.
        if (integrity(level, center, layout) != Integrity.COMPLETE) {
            rollback(level, center, state, layout, previous);
            return false;
        }
        return true;
    }

    private static void rollback(Level level, BlockPos center, BlockState state, PlaneLayout layout, ObjectArrayList<BlockState> previous) {
        // The centre is restored only if it still holds the plane block, and segments only if air
        // or a segment belonging to this centre, so unrelated blocks are left as they are.
        if (level.getBlockState(center).is(state.getBlock())) {
            level.setBlock(center, previous.get(layout.variant().getFaceCellCount() / 2), Block.UPDATE_ALL);
        }
        for (int slot = 0; slot < layout.variant().getFaceCellCount(); slot++) {
            if (slot != layout.variant().getFaceCellCount() / 2) {
                var position = layout.bodyPosition(center, slot);
                var current = level.getBlockState(position);
                if (current.isAir() || belongsTo(current, position, center)) {
                    level.setBlock(position, previous.get(slot), Block.UPDATE_ALL);
                }
            }
        }
    }

    public static void removeParts(Level level, BlockPos center, PlaneLayout layout) {
        for (int slot = 0; slot < layout.variant().getFaceCellCount(); slot++) {
            if (slot != layout.variant().getFaceCellCount() / 2) {
                var position = layout.bodyPosition(center, slot);
                // Only removes loaded segments that resolve to this centre; the centre itself is
                // left to the caller.
                if (level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4) && belongsTo(level.getBlockState(position), position, center)) {
                    level.removeBlock(position, false);
                }
            }
        }
    }

    /**
     * Returns BROKEN at the first mismatch; unloaded cells do not stop the scan, so a broken
     * loaded cell still wins over UNLOADED.
     */
    public static Integrity integrity(Level level, BlockPos center, PlaneLayout layout) {
        var unloaded = false;
        for (int slot = 0; slot < layout.variant().getFaceCellCount(); slot++) {
            var position = layout.bodyPosition(center, slot);
            if (!level.getChunkSource().hasChunk(position.getX() >> 4, position.getZ() >> 4)) {
                unloaded = true;
            } else if (slot == layout.variant().getFaceCellCount() / 2) {
                var state = level.getBlockState(position);
                // The centre matches on block type, variant and facing rather than on an exact
                // state.
                if (!(state.getBlock() instanceof AreaPlaneBlock block) || block.getVariant() != layout.variant() || state.getValue(AreaPlaneBlock.FACING) != layout.facing()) {
                    return Integrity.BROKEN;
                }
            } else if (!level.getBlockState(position).equals(segmentState(layout, slot))) {
                return Integrity.BROKEN;
            }
        }
        return unloaded ? Integrity.UNLOADED : Integrity.COMPLETE;
    }

    public static boolean belongsTo(BlockState state, BlockPos position, BlockPos center) {
        // A segment belongs to a centre when its stored segment index resolves back to that centre
        // position.
        return state.is(DEBlocks.AREA_PLANE_SEGMENT.get()) && AreaPlaneSegmentBlock.center(position, state).equals(center);
    }

    /**
     * Each segment carries the plane's facing and its index in the 5x5 grid, which belongsTo later
     * uses to find the centre.
     */
    private static BlockState segmentState(PlaneLayout layout, int slot) {
        return DEBlocks.AREA_PLANE_SEGMENT.get().defaultBlockState()
                .setValue(AreaPlaneBlock.FACING, layout.facing())
                .setValue(AreaPlaneSegmentBlock.SEGMENT, layout.segmentIndex(slot));
    }

    public enum Integrity {COMPLETE, UNLOADED, BROKEN}
}
