/*
 * Gives an endpoint resolver the tower's level, which may be null, its cached endpoint positions
 * as longs, and per-position tests for FE, dedicated AE grid targets and tower blocks.
 */
package com.cyledex.data_energistics.common.blockentity.tower.energy;

import it.unimi.dsi.fastutil.longs.LongList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Tower state used when resolving energy endpoints.
 */
public interface TowerEnergyEndpointResolverContext {
    @Nullable
    Level level();

    LongList cachedEndpointPositions();

    boolean targetAllowsFe(BlockPos position);

    boolean isDedicatedAeGridTarget(BlockPos position);

    boolean isTowerBlock(BlockPos position);
}
