/*
 * Marks a projectile that can report whether it uses the data trident texture.
 */
package com.cyledex.data_energistics.common.entity.projectile;

public interface DataTridentAppearance {
    boolean usesDataTridentTexture();
}
