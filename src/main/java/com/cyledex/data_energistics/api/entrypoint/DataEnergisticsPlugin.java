/*
 * Defines the single callback through which a plugin receives the common registry and adds its
 * entries.
 */
package com.cyledex.data_energistics.api.entrypoint;

/**
 * Common plugin contract: a class annotated with {@link DataEnergisticsEntrypoint} implements it and is handed the
 * registry once, at common setup; a lambda works because register is the only method.
 */
@FunctionalInterface
public interface DataEnergisticsPlugin {

    void register(DataEnergisticsRegistry registry);
}
