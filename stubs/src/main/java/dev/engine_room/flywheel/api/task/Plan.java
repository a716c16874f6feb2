// Stand-in for Flywheel's Plan: work run against a context (Flywheel spreads it over its task executor; the stand-in
// runs it in place).
package dev.engine_room.flywheel.api.task;

@FunctionalInterface
public interface Plan<C> {
    void execute(C context);
}
