/*
 * Generic block for orbital endpoints. The block entity factory is given to the constructor, so
 * one class serves each endpoint kind, and newBlockEntity just calls that factory.
 */
package com.cyledex.data_energistics.common.block.orbital;

import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalEndpointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An orbital endpoint block (console or uplink beacon): it holds the endpoint block entity it is
 * given.
 */
public final class OrbitalEndpointBlock extends Block implements EntityBlock {
    /**
     * Any supplier producing an OrbitalEndpointBlockEntity subtype; this block provides no ticker
     * of its own.
     */
    private final BlockEntityType.BlockEntitySupplier<? extends OrbitalEndpointBlockEntity> endpoint;

    public OrbitalEndpointBlock(Properties properties, BlockEntityType.BlockEntitySupplier<? extends OrbitalEndpointBlockEntity> endpoint) {
        super(properties);
        this.endpoint = endpoint;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return endpoint.create(pos, state);
    }
}
