/*
 * Placement mode of a filter slot; BLOCK is the default.
 */
package com.cyledex.data_energistics.common.plane.configuration;

public enum PlanePlacementMode {
    BLOCK,
    ITEM
}
