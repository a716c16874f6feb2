// Stand-in for Flywheel's ForEachPlan: runs an action on each value of a list computed when the plan runs.
package dev.engine_room.flywheel.lib.task;

import dev.engine_room.flywheel.api.task.Plan;
import dev.engine_room.flywheel.lib.task.functional.ConsumerWithContext;
import dev.engine_room.flywheel.lib.task.functional.SupplierWithContext;

import java.util.List;

public record ForEachPlan<T, C>(SupplierWithContext<C, List<T>> values, ConsumerWithContext<T, C> action) implements Plan<C> {
    public static <T, C> ForEachPlan<T, C> of(SupplierWithContext.Ignored<C, List<T>> values, ConsumerWithContext<T, C> action) {
        return new ForEachPlan<>(values, action);
    }

    @Override
    public void execute(C context) {
        for (T value : values.get(context)) {
            action.accept(value, context);
        }
    }
}
