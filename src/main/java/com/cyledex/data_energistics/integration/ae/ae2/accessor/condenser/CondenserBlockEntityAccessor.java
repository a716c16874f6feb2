/*
 * Lets code read and set a condenser block entity's selected recipe id, which may be null.
 */
package com.cyledex.data_energistics.integration.ae.ae2.accessor.condenser;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public interface CondenserBlockEntityAccessor {
    @Nullable
    ResourceLocation dataEnergistics$getSelectedCondenserRecipeId();

    void dataEnergistics$setSelectedCondenserRecipeId(@Nullable ResourceLocation recipeId);
}
