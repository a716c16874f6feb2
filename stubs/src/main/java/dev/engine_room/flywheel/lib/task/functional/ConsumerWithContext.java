// Stand-in for Flywheel's ConsumerWithContext: an action on one value, given the plan's context.
package dev.engine_room.flywheel.lib.task.functional;

@FunctionalInterface
public interface ConsumerWithContext<T, C> {
    void accept(T value, C context);
}
