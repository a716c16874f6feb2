/*
 * Declares what an integration implements to run packaged crafts on another mod's machine.
 * recognizes, supportsRecipe and batchCapacity are checks against a machine at a position. prepare
 * returns the progress tag that an operation starts from, and occupiedPositions reads that tag.
 * advance and recoverRemoved then act on the running operation through its
 * PackagedMachineOperation, which exposes that progress and the input accounting.
 */
package com.cyledex.data_energistics.api.crafting.packaged;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * Drives another mod's machine through packaged crafting operations; registered under an id that is unique among
 * the adapters.
 */
public interface PackagedMachineAdapter {
    ResourceLocation id();

    /**
     * The ids of the recipe types the machine crafts.
     */
    ObjectSet<ResourceLocation> recipeTypes();

    /**
     * The item ids of the machine's workstation blocks.
     */
    ObjectSet<ResourceLocation> workstationItemIds();

    /**
     * Tells whether the block at the position is a machine this adapter drives. The other
     * position-taking methods concern such a machine.
     */
    boolean recognizes(ServerLevel level, BlockPos position);

    /**
     * Takes both the recipe type and the recipe id, so an adapter can refuse a single recipe even
     * when its type is among recipeTypes.
     */
    boolean supportsRecipe(ServerLevel level, BlockPos position, ResourceLocation recipeTypeId, ResourceLocation recipeId);

    /**
     * How many of the requested crafts the machine takes at once; 0 refuses the request.
     */
    long batchCapacity(
            ServerLevel level,
            BlockPos position,
            Direction face,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] prototype,
            long requestedCount
    );

    /**
     * The operation's starting progress, or null when the machine cannot take the inputs now.
     */
    @Nullable CompoundTag prepare(
            ServerLevel level,
            BlockPos position,
            Direction face,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] inputs
    );

    /**
     * The packed positions an operation keeps busy; by default only the machine's own.
     */
    default LongList occupiedPositions(ServerLevel level, BlockPos position, CompoundTag preparation) {
        // Packs the machine's own position with BlockPos.asLong, giving a one-entry list. Adapters
        // override this to list further positions that the preparation keeps busy.
        return LongList.of(position.asLong());
    }

    /**
     * Tries to move the operation on; returns whether it did (false: nothing could be done yet).
     */
    boolean advance(PackagedMachineOperation operation);

    /**
     * Recovers an operation whose machine was removed; false means not yet (e.g. parts not loaded), try again later.
     */
    boolean recoverRemoved(PackagedMachineOperation operation);
}
