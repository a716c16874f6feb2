/*
 * The grid-only partner of the research station controller. It uses no idle power, and it connects
 * at the bottom and on the two sides at right angles to its facing. The controller sets its owning
 * player once.
 */
package com.cyledex.data_energistics.common.blockentity.research;

import appeng.api.orientation.BlockOrientation;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.cyledex.data_energistics.common.block.research.ResearchStationBlock;
import com.cyledex.data_energistics.common.data.DEBlockEntities;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 协同端只保留网络身份，所有输入输出、配置和运行逻辑都使用控制端状态。
 */
public final class ResearchStationPartBlockEntity extends AENetworkedBlockEntity {
    public ResearchStationPartBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.RESEARCH_STATION_PART.get(), pos, state);
        // Idle power is zero; the controller's node draws the station's idle power of 1.
        getMainNode().setIdlePowerUsage(0);
    }

    @Override
    public EnumSet<Direction> getGridConnectableSides(BlockOrientation orientation) {
        var facing = getBlockState().getValue(ResearchStationBlock.FACING);
        return EnumSet.of(Direction.DOWN, facing.getCounterClockWise(), facing.getClockWise());
    }
}
