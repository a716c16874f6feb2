/*
 * A plugin hook the tower queries for each binding, falling back to the plain FE capability when
 * every integration returns null.
 */
package com.cyledex.data_energistics.common.blockentity.tower.energy.registry;

import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyEndpointResolverContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jspecify.annotations.Nullable;

/**
 * An energy endpoint adapter for the data distribution tower, registered by a plugin; its id is unique among them.
 */
public interface TowerEnergyEndpointIntegration {
    /**
     * Names the integration; the tower calls resolve on each integration, in the order the
     * registry's all() returns them, until one answers.
     */
    ResourceLocation id();

    /**
     * The target's energy at the position, seen from the side, as FE for the tower; null when this integration finds
     * none there.
     */
    @Nullable IEnergyStorage resolve(TowerEnergyEndpointResolverContext context, BlockPos position, @Nullable Direction side);
}
