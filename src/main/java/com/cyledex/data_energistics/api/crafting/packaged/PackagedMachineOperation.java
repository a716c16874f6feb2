/*
 * Exposes one running packaged craft to its adapter. It gives the craft's identity and location,
 * the progress tag the adapter owns, and input accounting through available, delivered and
 * returned. changed and complete let the adapter report what happened.
 */
package com.cyledex.data_energistics.api.crafting.packaged;

import appeng.api.stacks.AEKey;

import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * One running packaged craft on a machine, as its adapter sees it: the inputs held for it, what was delivered to
 * the machine and returned from it, and the adapter's own progress.
 */
public interface PackagedMachineOperation {
    UUID id();

    ServerLevel level();

    BlockPos position();

    ResourceLocation recipeId();

    /**
     * The adapter's own state; it is saved after {@link #changed()}.
     */
    CompoundTag progress();

    /**
     * How much of the key is held for the operation and not yet delivered.
     */
    BigInteger available(AEKey key);

    /**
     * Records an amount moved into the machine. Because available counts only what is held and not
     * yet delivered, this lowers what available reports for the key.
     */
    void delivered(AEKey key, long amount);

    void returned(AEKey key, long amount);

    void changed();

    void complete();
}
