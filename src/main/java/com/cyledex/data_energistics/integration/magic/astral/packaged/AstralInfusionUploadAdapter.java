/*
 * Connects Astral Sorcery infusion patterns to the pattern upload workstation flow. inspect labels
 * the workstation at a position as a variant keyed by the one fluid filling all of the infuser's
 * liquid offsets, and rates the pattern against it. prepare gives a yes-or-no verdict with a
 * rejection message. Both rely on compatible, which checks the pattern's stored recipe type and
 * id, the recipe's encoding and the fluids placed in the level, so a pattern passes only when the
 * world around the infuser fits the recipe.
 */
package com.cyledex.data_energistics.integration.magic.astral.packaged;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationCompatibility;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationContext;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationInspection;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationInspectionContext;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationPreparation;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationVariant;

import hellfirepvp.astralsorcery.common.tile.TileInfuser;

final class AstralInfusionUploadAdapter {
    private AstralInfusionUploadAdapter() {
    }

    static PatternUploadWorkstationInspection inspect(
            final PatternUploadWorkstationInspectionContext context
    ) {
        // A known recipe type other than infusion is left to other handlers via pass. A null type
        // falls through, so an untyped pattern still gets an infuser variant; if it also has
        // details and an id, compatible fails on its type check and the result is INCOMPATIBLE.
        if (context.recipeTypeId() != null && !AstralInfusionAdapter.RECIPE_TYPE.equals(context.recipeTypeId())) {
            return PatternUploadWorkstationInspection.pass();
        }

        final PatternUploadWorkstationCompatibility compatibility;
        // Without pattern details or a recipe id there is nothing to check against a recipe, so
        // compatibility is UNKNOWN rather than INCOMPATIBLE, and the variant is still reported.
        if (context.patternDetails() == null || context.recipeId() == null) {
            compatibility = PatternUploadWorkstationCompatibility.UNKNOWN;
        } else {
            compatibility = compatible(
                    context.level(),
                    context.workstationPosition(),
                    context.patternDetails(),
                    context.recipeTypeId(),
                    context.recipeId()
            ) ? PatternUploadWorkstationCompatibility.COMPATIBLE : PatternUploadWorkstationCompatibility.INCOMPATIBLE;
        }

        // The variant depends only on the fluid around the infuser, not on the pattern, so
        // infusers holding different fluids are reported as separate variants.
        final net.minecraft.world.level.material.Fluid fluid = installedFluid(
                context.level(),
                context.workstationPosition()
        );
        // For EMPTY the empty fluid's own registry key is used, so an infuser with missing or
        // mixed fluid still gets one stable variant id.
        final net.minecraft.resources.ResourceLocation fluidId = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(fluid);
        net.minecraft.network.chat.Component name = net.minecraft.network.chat.Component.translatable("block.astralsorcery.infuser");
        // Only a real fluid is added to the display name, as the infuser name followed by the
        // fluid description in parentheses.
        if (fluid != net.minecraft.world.level.material.Fluids.EMPTY) {
            name = name.copy()
                    .append(" (")
                    .append(fluid.getFluidType().getDescription())
                    .append(")");
        }
        // Example: a fluid key ns:path gives a Data Energistics id with the path
        // astral_sorcery_infusion/ns/path.
        return PatternUploadWorkstationInspection.variant(new PatternUploadWorkstationVariant(
                Data_Energistics.id("astral_sorcery_infusion/" + fluidId.getNamespace() + "/" + fluidId.getPath()),
                name
        ), compatibility);
    }

    static PatternUploadWorkstationPreparation prepare(final PatternUploadWorkstationContext context) {
        // Unlike inspect, a null recipe type also passes here, because RECIPE_TYPE.equals(null) is
        // false.
        if (!AstralInfusionAdapter.RECIPE_TYPE.equals(context.recipeTypeId())) return PatternUploadWorkstationPreparation.pass();
        return compatible(
                context.level(),
                context.workstationPosition(),
                context.patternDetails(),
                context.recipeTypeId(),
                context.recipeId()
        )
                ? PatternUploadWorkstationPreparation.accepted()
                : PatternUploadWorkstationPreparation.rejected(net.minecraft.network.chat.Component.translatable(
                        "message.data_energistics.pattern_provider.target_unavailable"
                ));
    }

    private static boolean compatible(
            final net.minecraft.server.level.ServerLevel level,
            final net.minecraft.core.BlockPos position,
            final appeng.api.crafting.IPatternDetails pattern,
            final net.minecraft.resources.@org.jspecify.annotations.Nullable ResourceLocation type,
            final net.minecraft.resources.@org.jspecify.annotations.Nullable ResourceLocation id
    ) {
        // The RECIPE_TYPE check runs first, so type is non-null before type.equals is called. The
        // pattern's stored recipe type and id components must both equal the requested ones, which
        // refuses a pattern encoded for another recipe.
        if (!AstralInfusionAdapter.RECIPE_TYPE.equals(type) || id == null
                || !type.equals(pattern.getDefinition().get(com.cyledex.data_energistics.common.data.DEDataComponents.PROCESSING_PATTERN_RECIPE_TYPE.get()))
                || !id.equals(pattern.getDefinition().get(com.cyledex.data_energistics.common.data.DEDataComponents.PROCESSING_PATTERN_RECIPE_ID.get()))) {
            return false;
        }
        // Checks run in order: the recipe must resolve, the pattern's encoding must match it, and
        // then the fluids placed at the workstation must fit the recipe.
        final var recipe = AstralInfusionAdapter.recipe(level, id);
        return recipe != null
                && AstralInfusionPatternEncoding.matches(recipe.value(), pattern)
                && AstralInfusionAdapter.fluidLayoutMatches(level, position, recipe.value());
    }

    // The one fluid filling every infuser liquid offset, or EMPTY if any is unloaded, empty or different.
    private static net.minecraft.world.level.material.Fluid installedFluid(
            final net.minecraft.server.level.ServerLevel level,
            final net.minecraft.core.BlockPos position
    ) {
        net.minecraft.world.level.material.Fluid installed = net.minecraft.world.level.material.Fluids.EMPTY;
        // Every offset must hold the same fluid. If the offset list is empty, the loop never runs
        // and EMPTY is returned.
        for (final net.minecraft.core.BlockPos offset : TileInfuser.getLiquidOffsets()) {
            final net.minecraft.core.BlockPos fluidPosition = position.offset(offset);
            // An unloaded position is not read, so a partly loaded infuser reports no fluid.
            if (!level.isLoaded(fluidPosition)) return net.minecraft.world.level.material.Fluids.EMPTY;
            final net.minecraft.world.level.material.Fluid fluid = level.getFluidState(fluidPosition).getType();
            // installed starts as EMPTY, so the first offset only needs a non-empty fluid; each
            // later offset must equal it.
            if (fluid == net.minecraft.world.level.material.Fluids.EMPTY
                    || installed != net.minecraft.world.level.material.Fluids.EMPTY && installed != fluid) {
                return net.minecraft.world.level.material.Fluids.EMPTY;
            }
            installed = fluid;
        }
        return installed;
    }
}
