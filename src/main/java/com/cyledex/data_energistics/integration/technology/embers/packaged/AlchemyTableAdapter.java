/*
 * Packaged crafting adapter for Embers alchemy. It names the alchemy recipe type, the alchemy
 * tablet as the workstation, and alchemy pedestals within 3 blocks as part blocks.
 * `SlottedMachineAdapter` carries out the placement and collection.
 */
package com.cyledex.data_energistics.integration.technology.embers.packaged;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.crafting.packaged.execution.SlottedMachineAdapter;

import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.resources.ResourceLocation;

/**
 * Drives Embers' alchemy: the centre input goes onto the alchemy tablet, the others onto the alchemy pedestals around
 * it; the result is taken from the tablet.
 */
public final class AlchemyTableAdapter extends SlottedMachineAdapter {
    private static final String NAMESPACE = "embers";
    /**
     * The radius the base adapter searches for pedestals around the tablet.
     */
    private static final int PEDESTAL_RANGE = 3;

    @Override
    public ResourceLocation id() {
        return Data_Energistics.id("embers_alchemy");
    }

    @Override
    public ObjectSet<ResourceLocation> recipeTypes() {
        // Only patterns of this recipe type are handled by the adapter.
        return ObjectSet.of(ResourceLocation.fromNamespaceAndPath(NAMESPACE, "alchemy"));
    }

    @Override
    public ObjectSet<ResourceLocation> workstationItemIds() {
        // The item that marks the tablet as this adapter's workstation.
        return ObjectSet.of(ResourceLocation.fromNamespaceAndPath(NAMESPACE, "alchemy_tablet"));
    }

    @Override
    protected ObjectSet<ResourceLocation> partBlockIds() {
        // Pedestals are the only part block, one input placed on each.
        return ObjectSet.of(ResourceLocation.fromNamespaceAndPath(NAMESPACE, "alchemy_pedestal"));
    }

    @Override
    protected int partRadius() {
        return PEDESTAL_RANGE;
    }
}
