/*
 * Single-method callback that receives the client registry for client-side registrations.
 */
package com.cyledex.data_energistics.api.entrypoint.client;

@FunctionalInterface
public interface DataEnergisticsClientPlugin {

    void register(DataEnergisticsClientRegistry registry);
}
