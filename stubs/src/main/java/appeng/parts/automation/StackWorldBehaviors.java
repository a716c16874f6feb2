// Stand-in for AE2's StackWorldBehaviors: the placement strategy for the key types AE2 knows. An item key that is a
// block item places its block, a fluid key places its source block per bucket, each into a replaceable cell; a cell
// that refused stays blocked until clearBlocked.
package appeng.parts.automation;

import appeng.api.behaviors.PlacementStrategy;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class StackWorldBehaviors {
    private StackWorldBehaviors() {
    }

    public static PlacementStrategy createPlacementStrategies(ServerLevel level, BlockPos fromPos, Direction fromSide, BlockEntity host,
            @Nullable UUID owningPlayerId) {
        return new PlacementStrategy() {
            private boolean blocked;

            @Override
            public void clearBlocked() {
                blocked = false;
            }

            @Override
            public long placeInWorld(AEKey what, long amount, Actionable type, boolean placeAsEntity) {
                // placeAsEntity is ignored here, unlike AE2, which then drops items into the world
                // as entities instead of placing their blocks.
                BlockState state;
                long unit;
                if (what instanceof AEItemKey item && item.getItem() instanceof BlockItem blockItem) {
                    state = blockItem.getBlock().defaultBlockState();
                    unit = 1;
                } else if (what instanceof AEFluidKey fluid) {
                    state = fluid.getFluid().defaultFluidState().createLegacyBlock();
                    unit = AEFluidKey.AMOUNT_BUCKET;
                } else {
                    return 0;
                }
                if (blocked || amount < unit || !level.getBlockState(fromPos).canBeReplaced()) {
                    blocked = true;
                    return 0;
                }
                if (type == Actionable.MODULATE && !level.setBlock(fromPos, state, Block.UPDATE_ALL)) {
                    blocked = true;
                    return 0;
                }
                return unit;
            }
        };
    }
}
