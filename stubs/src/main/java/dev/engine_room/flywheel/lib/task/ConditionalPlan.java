// Stand-in for Flywheel's ConditionalPlan: runs a plan only when its condition holds at the time it runs.
package dev.engine_room.flywheel.lib.task;

import dev.engine_room.flywheel.api.task.Plan;
import dev.engine_room.flywheel.lib.task.functional.BooleanSupplierWithContext;

public record ConditionalPlan<C>(BooleanSupplierWithContext<C> condition, Plan<C> onTrue) implements Plan<C> {
    public static IgnoredCondition on(BooleanSupplierWithContext.Ignored<?> condition) {
        return new IgnoredCondition(condition);
    }

    @Override
    public void execute(C context) {
        if (condition.getAsBoolean(context)) {
            onTrue.execute(context);
        }
    }

    /** A condition that does not read the context, so it guards a plan of any context. */
    public record IgnoredCondition(BooleanSupplierWithContext.Ignored<?> condition) {
        public <C> ConditionalPlan<C> then(Plan<C> onTrue) {
            return new ConditionalPlan<>(context -> condition.getAsBoolean(), onTrue);
        }
    }
}
