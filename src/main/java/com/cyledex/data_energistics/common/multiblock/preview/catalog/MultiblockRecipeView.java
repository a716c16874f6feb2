/*
 * Holds a multiblock's controller id and its material list for a recipe viewer; it has no
 * behaviour beyond fixing the list.
 */
package com.cyledex.data_energistics.common.multiblock.preview.catalog;

import appeng.api.stacks.GenericStack;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.resources.ResourceLocation;

/**
 * A multiblock as a recipe viewer shows it: its controller and what it is built from.
 *
 * @param controllerId the block id of the multiblock's controller
 * @param materials what the structure takes, counted
 */
public record MultiblockRecipeView(ResourceLocation controllerId, ObjectList<GenericStack> materials) {
    public MultiblockRecipeView {
        // Replaces the given list with an immutable list of the same stacks, so the record's
        // materials cannot be changed through it.
        materials = new ObjectImmutableList<>(materials);
    }
}
