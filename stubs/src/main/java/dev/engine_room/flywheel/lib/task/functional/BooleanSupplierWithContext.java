// Stand-in for Flywheel's BooleanSupplierWithContext: a condition tested against the plan's context; Ignored tests it
// without.
package dev.engine_room.flywheel.lib.task.functional;

@FunctionalInterface
public interface BooleanSupplierWithContext<C> {
    boolean getAsBoolean(C context);

    /** A condition that does not read the context. */
    @FunctionalInterface
    interface Ignored<C> extends BooleanSupplierWithContext<C> {
        boolean getAsBoolean();

        @Override
        default boolean getAsBoolean(C context) {
            return getAsBoolean();
        }
    }
}
