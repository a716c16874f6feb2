package com.cyledex.data_energistics.common.blockentity.tower.energy.registry;

import net.minecraft.resources.ResourceLocation;

/**
 * An energy endpoint adapter for the data distribution tower, registered by a plugin; its id is unique among them.
 */
public interface TowerEnergyEndpointIntegration {
    ResourceLocation id();
}
