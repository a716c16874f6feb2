/*
 * Packaged crafting adapter for Draconic Evolution fusion crafting. It names the recipe type, the
 * crafting core as the workstation, and the four injector tiers as part blocks found within 4
 * blocks. `SlottedMachineAdapter` carries out the placement and collection.
 */
package com.cyledex.data_energistics.integration.technology.draconicevolution.packaged;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.crafting.packaged.execution.SlottedMachineAdapter;

import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.resources.ResourceLocation;

/**
 * Drives Draconic Evolution's fusion crafting: the catalyst goes into the fusion crafting core, the other inputs into
 * the crafting injectors around it, one item each; the result is taken from the core.
 */
public final class DraconicFusionAdapter extends SlottedMachineAdapter {
    private static final String NAMESPACE = "draconicevolution";
    /**
     * The radius the base adapter searches for injectors around the core.
     */
    private static final int INJECTOR_RANGE = 4;

    @Override
    public ResourceLocation id() {
        return Data_Energistics.id("draconic_fusion_crafting");
    }

    @Override
    public ObjectSet<ResourceLocation> recipeTypes() {
        // Only patterns of this recipe type are handled by the adapter.
        return ObjectSet.of(ResourceLocation.fromNamespaceAndPath(NAMESPACE, "fusion_crafting"));
    }

    @Override
    public ObjectSet<ResourceLocation> workstationItemIds() {
        // The item that marks the crafting core as this adapter's workstation.
        return ObjectSet.of(ResourceLocation.fromNamespaceAndPath(NAMESPACE, "crafting_core"));
    }

    @Override
    protected ObjectSet<ResourceLocation> partBlockIds() {
        // All four injector tiers count as parts, so a setup mixing tiers is still found.
        return ObjectSet.of(
                ResourceLocation.fromNamespaceAndPath(NAMESPACE, "basic_crafting_injector"),
                ResourceLocation.fromNamespaceAndPath(NAMESPACE, "wyvern_crafting_injector"),
                ResourceLocation.fromNamespaceAndPath(NAMESPACE, "awakened_crafting_injector"),
                ResourceLocation.fromNamespaceAndPath(NAMESPACE, "chaotic_crafting_injector"));
    }

    @Override
    protected int partRadius() {
        return INJECTOR_RANGE;
    }
}
