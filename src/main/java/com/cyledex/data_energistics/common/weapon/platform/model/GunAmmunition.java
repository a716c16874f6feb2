package com.cyledex.data_energistics.common.weapon.platform.model;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;

import org.jspecify.annotations.Nullable;

/**
 * Ammunition a shot can draw from the network: the resource key (none for plain AE), the amount taken per shot and the display color.
 */
public enum GunAmmunition {
    /**
     * AE has no key and an amount of zero, so paying with it takes energy only and never touches
     * network storage.
     */
    AE(null, 0, 0x82F3EC),
    BINARY(DataKey.of(), 1, 0x79F494),
    DATA_FLOW(DataFlowKey.of(), 100, 0x45DFF8),
    STELLAR(StellarFluxKey.of(), 100, 0xFFC44F),
    ECHO(EchoKey.of(), 5, 0xBA83FA);

    public final @Nullable AEKey key;
    /**
     * Resource units taken per shot when the caller gives no explicit cost.
     */
    public final long amount;
    public final int color;

    GunAmmunition(@Nullable AEKey key, long amount, int color) {
        this.key = key;
        this.amount = amount;
        this.color = color;
    }
}
