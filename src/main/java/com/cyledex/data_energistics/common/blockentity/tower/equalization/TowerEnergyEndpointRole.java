/*
 * Two roles an energy endpoint can take: balanced or buffer.
 */
package com.cyledex.data_energistics.common.blockentity.tower.equalization;

public enum TowerEnergyEndpointRole {
    BALANCED,
    BUFFER
}
