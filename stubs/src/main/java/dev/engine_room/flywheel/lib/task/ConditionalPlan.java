// Stand-in for Flywheel's ConditionalPlan: runs a plan only when its condition holds at the time it runs.
package dev.engine_room.flywheel.lib.task;

import dev.engine_room.flywheel.api.task.Plan;
import dev.engine_room.flywheel.lib.task.functional.BooleanSupplierWithContext;

public record ConditionalPlan<C>(BooleanSupplierWithContext<C> condition, Plan<C> onTrue) implements Plan<C> {
    public static <C> Builder<C> on(BooleanSupplierWithContext.Ignored<C> condition) {
        return new Builder<>(condition);
    }

    @Override
    public void execute(C context) {
        if (condition.getAsBoolean(context)) {
            onTrue.execute(context);
        }
    }

    /** The condition, waiting for its plan. */
    public record Builder<C>(BooleanSupplierWithContext<C> condition) {
        public ConditionalPlan<C> then(Plan<C> onTrue) {
            return new ConditionalPlan<>(condition, onTrue);
        }
    }
}
