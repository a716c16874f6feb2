/*
 * Declares the extra state a craft-confirm menu carries: a quantity mode, job planning for a key,
 * received cycle summaries and planning progress, and flags and text describing the resulting
 * plan. planJob comes in two overloads so amounts beyond long can be planned through BigInteger.
 * Incoming summaries and progress carry a request id, and the matching getters may return null.
 * planRevision exposes a long counter alongside the plan, and the diagnostic pair supplies a short
 * and a detailed chat component.
 */
package com.cyledex.data_energistics.common.menu.crafting;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.CraftingQuantityMode;
import com.cyledex.data_energistics.common.crafting.trinity.planning.progress.TrinityPlanningProgressSnapshot;
import com.cyledex.data_energistics.common.menu.crafting.projection.cycle.model.TrinityCraftingCycleSummary;

import java.math.BigInteger;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public interface TrinityCraftConfirmMenuState {
    CraftingQuantityMode data_energistics$quantityMode();

    void data_energistics$setQuantityMode(CraftingQuantityMode quantityMode);

    boolean data_energistics$planJob(appeng.api.stacks.AEKey what, long amount, CalculationStrategy strategy);

    /**
     * The BigInteger overload covers amounts that do not fit in the long overload above.
     */
    boolean data_energistics$planJob(appeng.api.stacks.AEKey what, java.math.BigInteger amount, CalculationStrategy strategy);

    long data_energistics$planRevision();

    /**
     * Each summary arrives with the request id it answers, and the summary getter below may return
     * null.
     */
    void data_energistics$receiveCycleSummary(long requestId, TrinityCraftingCycleSummary summary);

    @Nullable TrinityCraftingCycleSummary data_energistics$cycleSummary();

    /**
     * Progress comes with elapsed planning time in nanoseconds, and its getter may also return
     * null.
     */
    void data_energistics$receivePlanningProgress(long requestId,
                                                  long elapsedNanos,
                                                  TrinityPlanningProgressSnapshot progress);

    @Nullable TrinityPlanningProgressSnapshot data_energistics$planningProgress();

    boolean data_energistics$isPlanReady();

    long data_energistics$planningNanos();

    boolean data_energistics$isTrinityOnly();

    boolean data_energistics$hasDynamicMaterialWarning();

    boolean data_energistics$hasDiagnostic();

    boolean data_energistics$isAe2FallbackEstimate();

    Component data_energistics$diagnostic();

    Component data_energistics$diagnosticDetail();
}
