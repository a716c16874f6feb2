// Stand-in for Flywheel's SupplierWithContext: a value computed from the plan's context; Ignored computes it without.
package dev.engine_room.flywheel.lib.task.functional;

@FunctionalInterface
public interface SupplierWithContext<C, R> {
    R get(C context);

    /** A supplier that does not read the context. */
    @FunctionalInterface
    interface Ignored<C, R> extends SupplierWithContext<C, R> {
        R get();

        @Override
        default R get(C context) {
            return get();
        }
    }
}
