/*
 * Block that only creates an AdaptivePatternProviderBlockEntity at its position. It adds no
 * ticker, menu or drop handling of its own.
 */
package com.cyledex.data_energistics.common.block.patternprovider;

import com.cyledex.data_energistics.common.blockentity.patternprovider.AdaptivePatternProviderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block of {@link AdaptivePatternProviderBlockEntity}.
 */
public class AdaptivePatternProviderBlock extends Block implements EntityBlock {
    public AdaptivePatternProviderBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new entity for each placement, built from the position and state given.
        return new AdaptivePatternProviderBlockEntity(pos, state);
    }
}
