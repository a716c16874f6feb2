package com.cyledex.data_energistics.api.registry.machine.upload;

import appeng.api.crafting.IPatternDetails;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * A workstation looked at while listing upload targets; the pattern and its recipe may not be known yet.
 */
public record PatternUploadWorkstationInspectionContext(
        ServerLevel level,
        BlockPos workstationPosition,
        @Nullable IPatternDetails patternDetails,
        @Nullable ResourceLocation recipeTypeId,
        @Nullable ResourceLocation recipeId
) {
}
