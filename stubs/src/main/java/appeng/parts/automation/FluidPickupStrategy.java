// Stand-in for AE2's FluidPickupStrategy: takes a fluid source in front of a machine as one bucket into the sink,
// leaving air, when the sink has room and the energy is there.
package appeng.parts.automation;

import appeng.api.behaviors.PickupSink;
import appeng.api.behaviors.PickupStrategy;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.stacks.AEFluidKey;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public class FluidPickupStrategy implements PickupStrategy {
    private final ServerLevel level;
    private final BlockPos pos;

    public FluidPickupStrategy(ServerLevel level, BlockPos pos, Direction side, BlockEntity host, ItemEnchantments enchantments,
            @Nullable UUID owningPlayerId) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public Result tryPickup(IEnergySource energySource, PickupSink sink) {
        var fluid = level.getFluidState(pos);
        if (!fluid.isSource()) {
            return Result.CANT_PICKUP;
        }
        var key = AEFluidKey.of(fluid.getType());
        if (sink.insert(key, AEFluidKey.AMOUNT_BUCKET, Actionable.SIMULATE) != AEFluidKey.AMOUNT_BUCKET
                || energySource.extractAEPower(1, Actionable.SIMULATE, PowerMultiplier.CONFIG) < 1) {
            return Result.CANT_STORE;
        }
        sink.insert(key, AEFluidKey.AMOUNT_BUCKET, Actionable.MODULATE);
        energySource.extractAEPower(1, Actionable.MODULATE, PowerMultiplier.CONFIG);
        // Sets air even for a waterlogged block, unlike AE2, which takes the fluid through the
        // block's BucketPickup and so leaves such a block in place.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return Result.PICKED_UP;
    }
}
