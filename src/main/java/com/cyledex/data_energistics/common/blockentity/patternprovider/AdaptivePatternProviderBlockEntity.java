package com.cyledex.data_energistics.common.blockentity.patternprovider;

import appeng.blockentity.crafting.PatternProviderBlockEntity;

import com.cyledex.data_energistics.common.data.DEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The adaptive pattern provider block; an AE2 pattern provider block turns into it with its patterns.
 */
public class AdaptivePatternProviderBlockEntity extends PatternProviderBlockEntity {
    public AdaptivePatternProviderBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.ADAPTIVE_PATTERN_PROVIDER_BLOCK_ENTITY.get(), pos, state);
    }
}
