package com.cyledex.data_energistics.common.blockentity.tower.network.domain;

import net.minecraft.core.BlockPos;

/**
 * One virtual AE device that a tower binding stands up at a bound position.
 *
 * @param pos the bound position the device stands for
 * @param state where the device stands
 */
public record TowerVirtualDeviceSnapshot(BlockPos pos, TowerVirtualDeviceState state) {
}
