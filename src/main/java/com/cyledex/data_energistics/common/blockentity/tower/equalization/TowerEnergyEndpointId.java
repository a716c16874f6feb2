/*
 * A value record that the tower's execute uses as a HashMap key.
 */
package com.cyledex.data_energistics.common.blockentity.tower.equalization;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * One endpoint of a tower: the bound block and the side the tower reaches it from.
 */
public record TowerEnergyEndpointId(BlockPos position, Direction side) {
    public TowerEnergyEndpointId {
        // Takes an immutable copy of a mutable position, so later changes to it cannot alter this
        // id or its hash.
        position = position.immutable();
    }
}
