/*
 * Supplies the AE key for Forge Energy flux, built on each call by FluxKey.of with the FE energy
 * type.
 */
package com.cyledex.data_energistics.integration.ae.appflux.weapon;

import appeng.api.stacks.AEKey;

import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;

public final class FluxAmmunition {
    private FluxAmmunition() {}

    public static AEKey key() {
        return FluxKey.of(EnergyType.FE);
    }
}
