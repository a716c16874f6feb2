/*
 * Fixes three things for each large machine: its block id in the mekmm namespace, the recipe type
 * id it runs in the mekanism namespace, and its parallel count. LargeMachineAdapter reads all
 * three.
 */
package com.cyledex.data_energistics.integration.technology.mekanismmore.packaged;

import net.minecraft.resources.ResourceLocation;

/**
 * The large machines of Mekanism More Machines that packaged crafting drives: the machine's block, the Mekanism
 * recipe type it runs and how many crafts it runs at once.
 */
public enum LargeMachineKind {
    /**
     * CRUSHER resolves to the block mekmm:large_crusher running mekanism:crushing, nine crafts at
     * a time. The adapter's id is built from the constant's name, so renaming a constant changes
     * that id.
     */
    CRUSHER("large_crusher", "crushing", 9),
    ENRICHMENT_CHAMBER("large_enrichment_chamber", "enriching", 9),
    ENERGIZED_SMELTER("large_energized_smelter", "smelting", 9);

    private final ResourceLocation block;
    private final ResourceLocation recipeType;
    private final int parallel;

    LargeMachineKind(String block, String recipeType, int parallel) {
        this.block = ResourceLocation.fromNamespaceAndPath("mekmm", block);
        this.recipeType = ResourceLocation.fromNamespaceAndPath("mekanism", recipeType);
        this.parallel = parallel;
    }

    public ResourceLocation block() {
        return block;
    }

    public ResourceLocation recipeType() {
        return recipeType;
    }

    public int parallel() {
        return parallel;
    }
}
