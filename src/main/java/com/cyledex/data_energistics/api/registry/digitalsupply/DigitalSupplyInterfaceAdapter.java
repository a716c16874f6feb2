/*
 * Defines an adapter contract, keyed by id, that exposes a list of resource definitions and hooks
 * called against a DigitalSupplyInterfaceTarget. Every hook has a default: supports returns true,
 * the lifecycle and state hooks do nothing, and the accept methods take nothing. An implementer
 * therefore overrides only the hooks it needs. resource(id) searches resources() for a definition
 * by id.
 */
package com.cyledex.data_energistics.api.registry.digitalsupply;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jspecify.annotations.Nullable;

public interface DigitalSupplyInterfaceAdapter {
    ResourceLocation id();

    ObjectList<DigitalSupplyResourceDefinition> resources();

    default int priority() {
        return 0;
    }

    default boolean supports(DigitalSupplyInterfaceTarget target) {
        return true;
    }

    default void discover(DigitalSupplyInterfaceTarget target) {
    }

    default void updateLinks(DigitalSupplyInterfaceTarget target) {
    }

    default void tick(
            DigitalSupplyInterfaceTarget target,
            DigitalSupplyTransferContext transfer
    ) {
    }

    /**
     * Returns the amount taken as an int; the default of 0 refuses every stack whether or not
     * simulate is set, and acceptFluid behaves the same.
     */
    default int acceptItem(
            DigitalSupplyInterfaceTarget target,
            ItemStack stack,
            boolean simulate
    ) {
        return 0;
    }

    default int acceptFluid(
            DigitalSupplyInterfaceTarget target,
            FluidStack stack,
            boolean simulate
    ) {
        return 0;
    }

    default void saveState(CompoundTag tag) {
    }

    default void loadState(CompoundTag tag) {
    }

    default void detach(DigitalSupplyInterfaceTarget target) {
    }

    /**
     * Scans resources() in list order and returns the first definition whose id equals resourceId,
     * or null when none matches; with duplicate ids the earlier entry wins.
     */
    default @Nullable DigitalSupplyResourceDefinition resource(
            ResourceLocation resourceId
    ) {
        for (DigitalSupplyResourceDefinition resource: resources()) {
            if (resource.id().equals(resourceId)) {
                return resource;
            }
        }
        return null;
    }
}
