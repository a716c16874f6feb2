/*
 * Two ways a binding can arise: manual or automatic.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.binding;

public enum TowerBindingSource {
    MANUAL,

    AUTOMATIC
}
