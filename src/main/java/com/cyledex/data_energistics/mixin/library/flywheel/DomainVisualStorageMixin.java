/*
 * Ties Flywheel's visual storage to DomainVisualSubjects. Each visual created by add or by
 * recreation is registered with the object it visualizes, and each visual that is deleted, or
 * still held when the storage is invalidated, is unregistered. Setup plans, the frame and tick
 * loops and per-visual updates are wrapped so that work for a visual reported as frozen is skipped
 * while other visuals still run. Frozen state is looked up by visual in the frame, tick and update
 * paths, and by plan key in setup.
 */
package com.cyledex.data_energistics.mixin.library.flywheel;

import com.cyledex.data_energistics.integration.library.flywheel.domain.DomainVisualSubjects;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.engine_room.flywheel.api.task.Plan;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.TickableVisual;
import dev.engine_room.flywheel.api.visual.Visual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.task.ConditionalPlan;
import dev.engine_room.flywheel.lib.task.ForEachPlan;
import dev.engine_room.flywheel.lib.task.PlanMap;
import dev.engine_room.flywheel.lib.task.functional.ConsumerWithContext;
import dev.engine_room.flywheel.lib.task.functional.SupplierWithContext;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;
import dev.engine_room.flywheel.lib.visual.SimpleTickableVisual;

import java.util.Collection;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records the subject of each visual created by Flywheel's storage and skips setup, frame, tick and
 * update work for visuals that {@link DomainVisualSubjects} reports as frozen.
 */
@Mixin(targets = "dev.engine_room.flywheel.impl.visualization.storage.Storage", remap = false)
abstract class DomainVisualStorageMixin {
    /**
     * Shadowed from Storage so the invalidate hook can reach every visual the storage currently
     * holds.
     */
    @Shadow
    public abstract Collection<Visual> getAllVisuals();

    /**
     * Runs at the head of invalidate, so the visuals are read before the original method body
     * executes.
     */
    @Inject(method = "invalidate", at = @At("HEAD"))
    private void dataEnergistics$clear(CallbackInfo ci) {
        getAllVisuals().forEach(DomainVisualSubjects::remove);
    }

    /**
     * Wraps the raw creation call in both add and the recreateAll lambda, so first-time and
     * recreated visuals are both registered.
     */
    @WrapOperation(method = {"add", "lambda$recreateAll$4"}, at = @At(
            value = "INVOKE",
            target = "Ldev/engine_room/flywheel/impl/visualization/storage/Storage;createRaw(Ldev/engine_room/flywheel/api/visualization/VisualizationContext;Ljava/lang/Object;F)Ldev/engine_room/flywheel/api/visual/Visual;"
    ))
    private @Nullable Visual dataEnergistics$subject(@Coerce Object storage, VisualizationContext ctx, Object owner, float tick, Operation<Visual> create) {
        Visual visual = create.call(storage, ctx, owner, tick);
        // createRaw can return null when no visual is made for the owner. Only a non-null visual
        // is recorded, paired with that owner, and null is passed through unchanged.
        if (visual != null) DomainVisualSubjects.add(visual, owner);
        return visual;
    }

    /**
     * Wraps the delete calls in both remove and the recreateAll lambda, so every visual deleted
     * along these paths is unregistered.
     */
    @WrapOperation(method = {"remove", "lambda$recreateAll$4"}, at = @At(
            value = "INVOKE",
            target = "Ldev/engine_room/flywheel/api/visual/Visual;delete()V"
    ))
    private void dataEnergistics$release(Visual visual, Operation<Void> delete) {
        // Unregisters before deleting, so DomainVisualSubjects no longer holds the visual by the
        // time its delete runs.
        DomainVisualSubjects.remove(visual);
        delete.call(visual);
    }

    /**
     * Each plan added during setup is wrapped in a ConditionalPlan keyed on the same object that
     * PlanMap receives.
     */
    @WrapOperation(method = "setup", at = @At(
            value = "INVOKE",
            target = "Ldev/engine_room/flywheel/lib/task/PlanMap;add(Ljava/lang/Object;Ldev/engine_room/flywheel/api/task/Plan;)V"
    ))
    private <K, C> void dataEnergistics$plan(PlanMap<K, C> plans, K key, Plan<C> action, Operation<Void> add) {
        // frozen is consulted through a lambda, so the condition reflects the key's state when it
        // is evaluated rather than when the plan is added.
        add.call(plans, key, ConditionalPlan.on(() -> !DomainVisualSubjects.frozen(key)).then(action));
    }

    /**
     * Wraps the frame loop's per-visual action. The supplier of visuals is passed on unchanged, so
     * frozen visuals stay in the list but do no frame work.
     */
    @WrapOperation(method = "framePlan", at = @At(
            value = "INVOKE",
            target = "Ldev/engine_room/flywheel/lib/task/ForEachPlan;of(Ldev/engine_room/flywheel/lib/task/functional/SupplierWithContext$Ignored;Ldev/engine_room/flywheel/lib/task/functional/ConsumerWithContext;)Ldev/engine_room/flywheel/lib/task/ForEachPlan;"
    ))
    private ForEachPlan<SimpleDynamicVisual, DynamicVisual.Context> dataEnergistics$frame(
            SupplierWithContext.Ignored<DynamicVisual.Context, List<SimpleDynamicVisual>> supplier,
            ConsumerWithContext<SimpleDynamicVisual, DynamicVisual.Context> action,
            Operation<ForEachPlan<SimpleDynamicVisual, DynamicVisual.Context>> original) {
        // The frozen check happens per visual on every call, so a visual can be skipped in one
        // frame and run again in a later one.
        ConsumerWithContext<SimpleDynamicVisual, DynamicVisual.Context> guarded = (visual, context) -> {
            if (!DomainVisualSubjects.frozen(visual)) action.accept(visual, context);
        };
        return original.call(supplier, guarded);
    }

    /**
     * Wraps the tick loop in the same way as the frame loop. The visual list is left intact and
     * only the per-visual action is guarded.
     */
    @WrapOperation(method = "tickPlan", at = @At(
            value = "INVOKE",
            target = "Ldev/engine_room/flywheel/lib/task/ForEachPlan;of(Ldev/engine_room/flywheel/lib/task/functional/SupplierWithContext$Ignored;Ldev/engine_room/flywheel/lib/task/functional/ConsumerWithContext;)Ldev/engine_room/flywheel/lib/task/ForEachPlan;"
    ))
    private ForEachPlan<SimpleTickableVisual, TickableVisual.Context> dataEnergistics$tick(
            SupplierWithContext.Ignored<TickableVisual.Context, List<SimpleTickableVisual>> supplier,
            ConsumerWithContext<SimpleTickableVisual, TickableVisual.Context> action,
            Operation<ForEachPlan<SimpleTickableVisual, TickableVisual.Context>> original) {
        // A frozen visual skips its tick action while the remaining visuals in the list are still
        // ticked.
        ConsumerWithContext<SimpleTickableVisual, TickableVisual.Context> guarded = (visual, context) -> {
            if (!DomainVisualSubjects.frozen(visual)) action.accept(visual, context);
        };
        return original.call(supplier, guarded);
    }

    @WrapOperation(method = "update", at = @At(
            value = "INVOKE",
            target = "Ldev/engine_room/flywheel/api/visual/Visual;update(F)V"
    ))
    private void dataEnergistics$update(Visual visual, float tick, Operation<Void> update) {
        // A frozen visual's update call is dropped entirely. An unfrozen visual receives the
        // original tick value.
        if (!DomainVisualSubjects.frozen(visual)) update.call(visual, tick);
    }
}
