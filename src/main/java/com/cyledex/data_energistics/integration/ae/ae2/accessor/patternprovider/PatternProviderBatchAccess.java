/*
 * Exposes a pattern provider's internal state and private operations so outside code can push
 * pattern batches through the provider's own send path. A caller can queue stacks on the pending
 * send list and then wake the device through the grid tick manager, so the queued stacks are sent
 * on a later tick.
 */
package com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.helpers.patternprovider.PatternProviderTarget;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/**
 * Exposes Pattern Provider logic internals needed for batched pattern dispatch.
 */
public interface PatternProviderBatchAccess {
    PatternProviderLogicHost dataEnergistics$getHost();

    IManagedGridNode dataEnergistics$getMainNode();

    List<IPatternDetails> dataEnergistics$getPatterns();

    Set<AEKey> dataEnergistics$getPatternInputs();

    List<GenericStack> dataEnergistics$getSendList();

    int dataEnergistics$getRoundRobinIndex();

    void dataEnergistics$setRoundRobinIndex(int index);

    void dataEnergistics$setSendDirection(Direction direction);

    Set<Direction> dataEnergistics$invokeGetActiveSides();

    /**
     * May return null for a side that has no target.
     */
    @Nullable
    PatternProviderTarget dataEnergistics$invokeFindAdapter(Direction direction);

    /**
     * Does nothing when the main node has no grid; otherwise it alerts the grid's tick manager so
     * that the provider ticks again.
     */
    default void dataEnergistics$alertPendingSendList() {
        this.dataEnergistics$getMainNode().ifPresent((grid, node) -> grid.getTickManager().alertDevice(node));
    }

    boolean dataEnergistics$invokeSendStacksOut();

    void dataEnergistics$invokeOnPushPatternSuccess(IPatternDetails pattern);
}
