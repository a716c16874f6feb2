/*
 * Maps a Forbidden Arcanus ritual object to its id in the ritual registry of the given registry
 * access.
 */
package com.cyledex.data_energistics.integration.magic.forbiddenarcanus.viewer;

import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.Ritual;
import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public final class HephaestusRitualIdentity {
    private HephaestusRitualIdentity() {
    }

    /**
     * Any object that is not a Ritual gives null. The registry lookup throws if the ritual
     * registry is missing from the access.
     */
    @Nullable
    public static ResourceLocation resolve(Object recipe, RegistryAccess registries) {
        return recipe instanceof Ritual ritual
                ? registries.registryOrThrow(FARegistries.RITUAL).getKey(ritual)
                : null;
    }
}
