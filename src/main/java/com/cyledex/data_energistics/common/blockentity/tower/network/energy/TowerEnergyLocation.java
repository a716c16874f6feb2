/*
 * Pairs a level with a block position, freezing the position.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.energy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record TowerEnergyLocation(Level level, BlockPos position) {
    public TowerEnergyLocation {
        // Stops a mutable position from later changing equals and hashCode.
        position = position.immutable();
    }
}
