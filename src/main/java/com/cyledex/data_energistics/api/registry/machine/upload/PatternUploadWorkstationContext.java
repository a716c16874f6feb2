package com.cyledex.data_energistics.api.registry.machine.upload;

import appeng.api.crafting.IPatternDetails;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * A pattern about to be uploaded to a workstation.
 */
public record PatternUploadWorkstationContext(
        ServerLevel level,
        BlockPos workstationPosition,
        IPatternDetails patternDetails,
        @Nullable ResourceLocation recipeTypeId,
        @Nullable ResourceLocation recipeId
) {
}
